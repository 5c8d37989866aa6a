/*
 * Lets the user choose a minimum and maximum value on a RangeSeekBar inside a dialog and hands the
 * chosen pair to a listener. The bounds and an initial selection are stored through the setters
 * and applied to the bar in onCreateView. After that, the bar's change callback keeps mSelectedMin
 * and mSelectedMax current. onAccepted closes the dialog and passes those two values on, while the
 * decline path runs a plain Runnable instead.
 */
package com.gartefen.main.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;
import com.gartefen.main.view.RangeSeekBar;

import xyz.truenight.utils.Utils;

public class PriceRangeDialog extends DialogFragment implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
    /**
     * Default upper bound, used unless setRange replaces it.
     */
    private static final int MAX_FILTER_VALUE = 1000000;
    private static final String TAG = PayDialog.class.getSimpleName();

    private OnActionListener mAcceptListener;
    private Runnable mDeclineListener;
    private boolean mAccepted = false;

    /**
     * mMin and mMax are read only in onCreateView, so setRange must come before the view is
     * created. The selected values start as null and stay null until a setter or the bar fills
     * them.
     */
    private Integer mMin = 0, mMax = MAX_FILTER_VALUE;
    private Integer mSelectedMin, mSelectedMax;

    RangeSeekBar<Integer> rangeSeekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_NoPadding);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_price_range, null);
        rangeSeekBar = (RangeSeekBar<Integer>) rootView.findViewById(R.id.range_seek_bar);

        // A stored selection is applied only when it differs from its bound; for example, a
        // selected minimum of 0 with mMin 0 is skipped.
        rangeSeekBar.setRangeValues(mMin, mMax);
        if (!Utils.equal(mSelectedMin, mMin)) {
            rangeSeekBar.setSelectedMinValue(mSelectedMin);
        }

        if (!Utils.equal(mSelectedMax, mMax)) {
            rangeSeekBar.setSelectedMaxValue(mSelectedMax);
        }


        rangeSeekBar.setOnRangeSeekBarChangeListener(this);

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    public PriceRangeDialog setAcceptListener(OnActionListener acceptListener) {
        mAcceptListener = acceptListener;
        return this;
    }

    public PriceRangeDialog setDeclineListener(Runnable declineListener) {
        mDeclineListener = declineListener;
        return this;
    }

    /**
     * Passes the latest selection, which is still null if neither a setter nor the bar ever set
     * it.
     */
    public void onAccepted() {
        dismiss();
        mAccepted = true;
        if (mAcceptListener != null) {
            mAcceptListener.done(mSelectedMin, mSelectedMax);
        }
    }

    private void onCanceled() {
        dismiss();
        if (mDeclineListener != null) {
            mDeclineListener.run();
        }
    }

    public boolean isAccepted() {
        return mAccepted;
    }

    /**
     * Does not touch an existing bar, so new bounds only take effect at the next onCreateView.
     */
    public PriceRangeDialog setRange(Integer min, Integer max) {
        mMin = min;
        mMax = max;
        return this;
    }

    /**
     * Before the view exists this only stores the selection for onCreateView; afterwards it also
     * moves the bar at once.
     */
    public PriceRangeDialog setSelectedRange(Integer min, Integer max) {
        this.mSelectedMin = min;
        this.mSelectedMax = max;
        if (rangeSeekBar != null) {
            rangeSeekBar.setSelectedMinValue(min);
            rangeSeekBar.setSelectedMaxValue(max);
        }
        return this;
    }

    public PriceRangeDialog setSelectedMin(Integer min) {
        this.mSelectedMin = min;
        if (rangeSeekBar != null) {
            rangeSeekBar.setSelectedMinValue(min);
        }
        return this;
    }

    public PriceRangeDialog setSelectedMax(Integer max) {
        this.mSelectedMax = max;
        if (rangeSeekBar != null) {
            rangeSeekBar.setSelectedMaxValue(max);
        }
        return this;
    }

    /**
     * Keeps the stored selection in step with every change the bar reports; onlyOneTouched is
     * ignored.
     */
    @Override
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer
            maxValue, boolean onlyOneTouched) {
        this.mSelectedMin = minValue;
        this.mSelectedMax = maxValue;
    }

    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, getClass().getSimpleName());
    }


    public interface OnActionListener {
        void done(Integer minValue, Integer maxValue);
    }
}
