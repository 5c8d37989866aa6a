/*
 * Attaches a ChangeGenderFragment to its layout by looking up Next, the male and female options
 * and the toolbar by ID and filling the fragment's fields. Clicks on the first three are sent to
 * onNextClick, onMaleClick and onFemaleClick. unbind clears the fields and the listeners and may
 * run only once.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartefen.main.R;
import com.gartefen.main.view.RegularButton;

public class ChangeGenderFragment_ViewBinding<T extends ChangeGenderFragment> implements Unbinder {
    protected T target;

    private View nextButtonView;

    /**
     * Kept apart from the fragment field, because unbind clears that field before it removes the
     * listeners.
     */
    private View maleViewView;

    private View femaleViewView;

    @UiThread
    public ChangeGenderFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException, naming the description, when the ID is
        // absent from the layout.
        view = Utils.findRequiredView(source, R.id.nextButton, "field 'nextButton' and method 'onNextClick'");
        target.nextButton = Utils.castView(view, R.id.nextButton, "field 'nextButton'", RegularButton.class);
        nextButtonView = view;
        // DebouncingOnClickListener ignores clicks that arrive before a previous one has been
        // handled, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.maleView, "field 'maleView' and method 'onMaleClick'");
        // maleView is declared as a plain View, so unlike nextButton it needs no cast.
        target.maleView = view;
        maleViewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMaleClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.femaleView, "field 'femaleView' and method 'onFemaleClick'");
        target.femaleView = view;
        femaleViewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFemaleClick();
            }
        });
        target.mainToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mainToolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end of the first call, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.nextButton = null;
        target.maleView = null;
        target.femaleView = null;
        target.mainToolbar = null;

        // Removing the listeners stops the views from calling into the fragment after its fields
        // are cleared.
        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
        maleViewView.setOnClickListener(null);
        maleViewView = null;
        femaleViewView.setOnClickListener(null);
        femaleViewView = null;

        this.target = null;
    }
}
