/*
 * Connects a ChangeBirthdayFragment to its inflated layout, and ButterKnife.bind in the fragment
 * creates this object. The constructor finds each view by ID and stores it in the fragment's
 * fields. It also routes clicks on the Next button and on the birthday row to onNextClick and
 * onBirthdayClick, and unbind undoes all of it.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartefen.main.R;
import com.gartefen.main.view.RegularButton;

public class ChangeBirthdayFragment_ViewBinding<T extends ChangeBirthdayFragment> implements Unbinder {
    protected T target;

    private View nextButtonView;

    /**
     * The birthday row is not a fragment field, so this is the only reference unbind has for
     * removing its click listener.
     */
    private View birthdayLayoutView;

    @UiThread
    public ChangeBirthdayFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Next is both a field and a click target, so it is found once as a plain View and then
        // cast. findRequiredView throws if the ID is missing, quoting the description string.
        view = Utils.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'onNextClick'");
        target.nextButton = Utils.castView(view, R.id.nextButton, "field 'nextButton'", RegularButton.class);
        nextButtonView = view;
        // DebouncingOnClickListener ignores further clicks that arrive before the first one has
        // been handled, so a quick double tap calls onNextClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClick();
            }
        });
        target.birthdayTextView = Utils.findRequiredViewAsType(source, R.id.birthdayTextView, "field 'birthdayTextView'", TextView.class);
        target.mainToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mainToolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.birthdayView, "method 'onBirthdayClick'");
        birthdayLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBirthdayClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is cleared at the end of the first call, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.nextButton = null;
        target.birthdayTextView = null;
        target.mainToolbar = null;

        // Listeners are removed so the views no longer call into a fragment whose fields have been
        // cleared.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        birthdayLayoutView.setOnClickListener(null);
        birthdayLayoutView = null;

        this.target = null;
    }
}
