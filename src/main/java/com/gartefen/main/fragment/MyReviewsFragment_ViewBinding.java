/*
 * Fills MyReviewsFragment's list, submit button and submit container fields from views found by id
 * in the given root. unbind nulls them again, so the fragment stops referring to destroyed views.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;

/**
 * Binds MyReviewsFragment's list and submit views.
 */
public class MyReviewsFragment_ViewBinding<T extends MyReviewsFragment> implements Unbinder {
    protected T target;

    @UiThread
    public MyReviewsFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and the
        // quoted field name goes into the message.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.submitButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'submitButton'", Button.class);
        target.submitView = Utils.findRequiredView(source, R.id.submitView, "field 'submitView'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Each binding can be cleared only once, and a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;
        target.submitButton = null;
        target.submitView = null;

        this.target = null;
    }
}
