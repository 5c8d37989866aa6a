/*
 * Finds toolbar_main in the given source view and stores it in the fragment's toolbarMain field.
 * unbind nulls that field and drops the target, so the binding can be cleared only once.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;

/**
 * Binds ProductsForReviewFragment's toolbar.
 */
public class ProductsForReviewFragment_ViewBinding<T extends ProductsForReviewFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ProductsForReviewFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.toolbarMain = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'toolbarMain'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run, so a second call throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbarMain = null;

        this.target = null;
    }
}
