/*
 * Assigns the radioGroup view from the source to the fragment's radioGroup field on the UI thread.
 * unbind sets that field back to null and clears the target, after which another unbind throws
 * IllegalStateException.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;

/**
 * Binds SortFeedFragment's radio group.
 */
public class SortFeedFragment_ViewBinding<T extends SortFeedFragment> implements Unbinder {
    protected T target;

    @UiThread
    public SortFeedFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Fails at once if the layout has no radioGroup or the view is not a RadioGroup.
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.radioGroup = null;

        this.target = null;
    }
}
