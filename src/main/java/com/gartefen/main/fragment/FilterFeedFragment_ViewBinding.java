/*
 * Binds the views that FilterFeedFragment declares with BindView. The constructor looks up each id
 * in the inflated layout and assigns the view to the matching field of the target. unbind sets
 * those fields back to null, so the target stops holding the views. ButterKnife.bind in the
 * fragment finds this class by its name.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;
import com.gartefen.main.view.RangeSeekBar;

public class FilterFeedFragment_ViewBinding<T extends FilterFeedFragment> implements Unbinder {
    protected T target;

    @UiThread
    public FilterFeedFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing from the layout, or, for typed fields,
        // if the view is not of the expected class; the quoted string names the field in that
        // error.
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
        target.rangeSeekBar = Utils.findRequiredViewAsType(source, R.id.range_seek_bar, "field 'rangeSeekBar'", RangeSeekBar.class);
        target.fromCountEditText = Utils.findRequiredViewAsType(source, R.id.fromCountEditText, "field 'fromCountEditText'", EditText.class);
        target.toCountEditText = Utils.findRequiredViewAsType(source, R.id.toCountEditText, "field 'toCountEditText'", EditText.class);
        target.selectedColorTextView = Utils.findRequiredViewAsType(source, R.id.selectedColorTextView, "field 'selectedColorTextView'", TextView.class);
        // colorView and sizeView are plain View fields, so no type check is needed.
        target.colorView = Utils.findRequiredView(source, R.id.colorView, "field 'colorView'");
        target.selectedSizeTextView = Utils.findRequiredViewAsType(source, R.id.selectedSizeTextView, "field 'selectedSizeTextView'", TextView.class);
        target.sizeView = Utils.findRequiredView(source, R.id.sizeView, "field 'sizeView'");
        target.clearTextView = Utils.findRequiredViewAsType(source, R.id.clearTextView, "field 'clearTextView'", TextView.class);
        target.applyTextView = Utils.findRequiredViewAsType(source, R.id.applyTextView, "field 'applyTextView'", TextView.class);
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        // A second unbind call throws, because the target reference is cleared at the end of the
        // first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.scrollView = null;
        target.rangeSeekBar = null;
        target.fromCountEditText = null;
        target.toCountEditText = null;
        target.selectedColorTextView = null;
        target.colorView = null;
        target.selectedSizeTextView = null;
        target.sizeView = null;
        target.clearTextView = null;
        target.applyTextView = null;

        this.target = null;
    }
}
