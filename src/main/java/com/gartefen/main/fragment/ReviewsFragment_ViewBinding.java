/*
 * Fills the reviews screen's header, list, rating and submit fields from the given source view on
 * the UI thread. Each lookup fails at once if its id is missing or has the wrong type, and this
 * class sets no click listeners. unbind nulls the same eight fields and the target, so a second
 * unbind throws IllegalStateException.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;

/**
 * Binds ReviewsFragment's header, list and submit views.
 */
public class ReviewsFragment_ViewBinding<T extends ReviewsFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ReviewsFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
        // shopPaymentMark is taken as a plain View with no cast, as is submitView below.
        target.shopPaymentMark = Utils.findRequiredView(source, R.id.shopPaymentMark, "field 'shopPaymentMark'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.submitButton = Utils.findRequiredViewAsType(source, R.id.submitButton, "field 'submitButton'", Button.class);
        // The rating bar is bound as AppCompatRatingBar, so the view in the layout must be that
        // class or a subclass of it, or the lookup throws.
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", AppCompatRatingBar.class);
        target.submitView = Utils.findRequiredView(source, R.id.submitView, "field 'submitView'");
        target.mainToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mainToolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.textView = null;
        target.imageView = null;
        target.shopPaymentMark = null;
        target.recyclerView = null;
        target.submitButton = null;
        target.ratingBar = null;
        target.submitView = null;
        target.mainToolbar = null;

        this.target = null;
    }
}
