/*
 * Connects CountImageLayout's imageView and countView fields to child views found by id, and
 * clears them again on unbind. A binding is made either from the layout itself or from a separate
 * source view, and it can be cleared only once.
 */
package com.gartefen.main.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;

/**
 * Binds CountImageLayout's image and counter from its own children.
 */
public class CountImageLayout_ViewBinding<T extends CountImageLayout> implements Unbinder {
    protected T target;

    @UiThread
    public CountImageLayout_ViewBinding(T target) {
        // The layout is itself a View, so it also serves as the view the ids are looked up in.
        this(target, target);
    }

    @UiThread
    public CountImageLayout_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type; the
        // quoted field name is used in that error message.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
        target.countView = Utils.findRequiredViewAsType(source, R.id.countTextView, "field 'countView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.imageView = null;
        target.countView = null;

        // Dropping the target is what marks the binding as cleared for the check above.
        this.target = null;
    }
}
