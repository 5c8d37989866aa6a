/*
 * Puts the review screen's views into the fragment's fields and sends taps on submitButton and
 * deleteButton to onSubmitClick and onDeleteClick through debouncing listeners. The constructor
 * runs on the UI thread with the fragment's root view as source, and each lookup fails at once if
 * its id is missing or has the wrong type. unbind undoes all of it: it nulls every field, detaches
 * both listeners and drops the target, so it can be called only once.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartefen.main.R;

/**
 * Binds ReviewFragment's views and the submit and delete clicks.
 */
public class ReviewFragment_ViewBinding<T extends ReviewFragment> implements Unbinder {
    protected T target;

    /**
     * The two clickable views are kept here, and not only in the fragment, so that unbind can
     * remove their listeners after the fragment's button fields are nulled.
     */
    private View submitButtonView;

    private View deleteButtonView;

    @UiThread
    public ReviewFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the click method, so a missing view reports
        // both uses. findRequiredView followed by castView lets one lookup give both the listener
        // host and the typed field.
        view = Utils.findRequiredView(source, R.id.submitButton, "field 'submitButton' and method 'onSubmitClick'");
        target.submitButton = Utils.castView(view, R.id.submitButton, "field 'submitButton'", TextView.class);
        submitButtonView = view;
        // DebouncingOnClickListener drops a repeat tap until the main thread has handled the
        // first, so one fast double tap calls onSubmitClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Calls the final constructor parameter rather than this.target, so the click does
                // not depend on the binding's own field.
                target.onSubmitClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.deleteButton, "field 'deleteButton' and method 'onDeleteClick'");
        target.deleteButton = Utils.castView(view, R.id.deleteButton, "field 'deleteButton'", TextView.class);
        deleteButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeleteClick();
            }
        });
        // objectLayout and shopPaymentMark are bound as plain View with no cast, so any view type
        // in the layout fits.
        target.objectLayout = Utils.findRequiredView(source, R.id.objectLayout, "field 'objectLayout'");
        target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
        target.shopPaymentMark = Utils.findRequiredView(source, R.id.shopPaymentMark, "field 'shopPaymentMark'");
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
        target.titleEditText = Utils.findRequiredViewAsType(source, R.id.titleEditText, "field 'titleEditText'", EditText.class);
        target.descriptionEditText = Utils.findRequiredViewAsType(source, R.id.descriptionEditText, "field 'descriptionEditText'", EditText.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.mainToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mainToolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.objectLayout = null;
        target.textView = null;
        target.imageView = null;
        target.shopPaymentMark = null;
        target.ratingBar = null;
        target.titleEditText = null;
        target.descriptionEditText = null;
        target.recyclerView = null;
        target.submitButton = null;
        target.deleteButton = null;
        target.mainToolbar = null;

        // Listeners are removed through the stored views because the fragment's submitButton and
        // deleteButton were nulled just above.
        submitButtonView.setOnClickListener(null);
        submitButtonView = null;
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;

        this.target = null;
    }
}
