/*
 * Draws a horizontal track with two round thumbs and keeps the selection as two fractions from 0
 * to 1 of the full range. Touch drags, the setters and the optional text fields all update those
 * fractions; toValue turns them back into numbers of the same class as the range minimum. After
 * each change from the user, the text fields are refreshed, the view is redrawn and the listener
 * is called. setRangeValues must be called before touches or listener calls have any effect.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A bar with two thumbs choosing a sub-range [selected min, selected max] of [range min, range
 * max]. Optional price fields show the selected values and, when edited, move the thumbs.
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Tells which thumb a touch is dragging; NONE means no drag is in progress.
     */
    private static final int NONE = 0;
    private static final int MIN = 1;
    private static final int MAX = 2;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mThumbRadius;
    private final float mLineHeight;
    private final int mActiveColor;

    private T mAbsoluteMin;
    private T mAbsoluteMax;
    /**
     * Selection as fractions of the range; every write keeps 0 <= mNormalizedMin <= mNormalizedMax
     * <= 1.
     */
    private double mNormalizedMin = 0d;
    private double mNormalizedMax = 1d;
    private int mPressedThumb = NONE;

    private OnRangeSeekBarChangeListener<T> mListener;

    private EditText mFromView;
    private EditText mToView;
    /**
     * Set while this view writes the text fields itself, so their watchers ignore those writes and
     * do not feed them back into the thumbs.
     */
    private boolean mUpdatingViews;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp turned into pixels: a 12 dp thumb radius and a 2 dp track.
        mThumbRadius = 12 * density;
        mLineHeight = 2 * density;
        TypedValue value = new TypedValue();
        // Uses the theme's colorAccent only if it resolves to a colour integer; otherwise a fixed
        // pink is used.
        mActiveColor = context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? value.data : Color.parseColor("#FF4081");
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    /**
     * A new range always resets the selection to the whole range.
     */
    public void setRangeValues(T min, T max) {
        mAbsoluteMin = min;
        mAbsoluteMax = max;
        mNormalizedMin = 0d;
        mNormalizedMax = 1d;
        updatePriceViews();
        invalidate();
    }

    private T getSelectedMinValue() {
        return toValue(mNormalizedMin);
    }

    private T getSelectedMaxValue() {
        return toValue(mNormalizedMax);
    }

    /**
     * Clamped to the range and to the selected max.
     */
    public void setSelectedMinValue(T value) {
        // Example: with the range 0..100 and the max thumb at 0.4, setting 70 gives min(0.7, 0.4)
        // = 0.4, so the min thumb stops at the max thumb.
        mNormalizedMin = Math.min(valueToNormalized(value), mNormalizedMax);
        updatePriceViews();
        invalidate();
    }

    /**
     * Clamped to the range and to the selected min.
     */
    public void setSelectedMaxValue(T value) {
        mNormalizedMax = Math.max(valueToNormalized(value), mNormalizedMin);
        updatePriceViews();
        invalidate();
    }

    /**
     * The fields show the selected values; typing a number into one moves its thumb and reports
     * the change.
     */
    public void setPriceViews(EditText fromView, EditText toView) {
        mFromView = fromView;
        mToView = toView;
        updatePriceViews();
        // Text typed into a field moves the thumb but does not rewrite the field, so the user's
        // text is left as it is.
        mFromView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Double value = parse(s);
                // Text that is empty or not a number is ignored, so the thumb holds its place
                // while the user types.
                if (!mUpdatingViews && value != null) {
                    mNormalizedMin = Math.min(valueToNormalized(value), mNormalizedMax);
                    invalidate();
                    notifyListener();
                }
            }
        });
        mToView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                Double value = parse(s);
                if (!mUpdatingViews && value != null) {
                    mNormalizedMax = Math.max(valueToNormalized(value), mNormalizedMin);
                    invalidate();
                    notifyListener();
                }
            }
        });
    }

    /**
     * Trims spaces and returns null for blank or unparsable text.
     */
    private static Double parse(Editable s) {
        if (s == null || TextUtils.isEmpty(s.toString().trim())) {
            return null;
        }
        try {
            return Double.valueOf(s.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void updatePriceViews() {
        // Does nothing until both fields are set and a range exists, because toValue needs
        // mAbsoluteMin.
        if (mFromView == null || mToView == null || mAbsoluteMin == null) {
            return;
        }
        mUpdatingViews = true;
        mFromView.setText(String.valueOf(getSelectedMinValue()));
        mToView.setText(String.valueOf(getSelectedMaxValue()));
        mUpdatingViews = false;
    }

    private void notifyListener() {
        if (mListener != null && mAbsoluteMin != null) {
            // isDefault is true only when the fractions are exactly 0 and 1.
            mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue(),
                    mNormalizedMin == 0d && mNormalizedMax == 1d);
        }
    }

    private double valueToNormalized(Number value) {
        // Without a range, any value maps to 0.
        if (mAbsoluteMin == null || value == null) {
            return 0d;
        }
        double min = mAbsoluteMin.doubleValue();
        double max = mAbsoluteMax.doubleValue();
        // An empty range, where min equals max, maps everything to 0 instead of dividing by zero.
        if (max == min) {
            return 0d;
        }
        // Example: with the range 100..500, the value 300 gives (300 - 100) / 400 = 0.5; 600 would
        // give 1.25, which is clamped to 1.
        return Math.max(0d, Math.min(1d, (value.doubleValue() - min) / (max - min)));
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double min = mAbsoluteMin.doubleValue();
        // Example: with the range 100..500, the fraction 0.5 gives 300. The result takes the class
        // of mAbsoluteMin: Integer and Long are rounded, so 0.333 of 0..10 gives 3.
        double value = min + normalized * (mAbsoluteMax.doubleValue() - min);
        if (mAbsoluteMin instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (mAbsoluteMin instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (mAbsoluteMin instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        // Any Number class other than Integer, Long or Float gives a Double.
        return (T) Double.valueOf(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes 200 px when the parent sets no width limit; otherwise it takes the full width
        // offered.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        // Height is the thumb diameter plus vertical padding, shrunk to fit when the parent sets a
        // size.
        int height = Math.round(mThumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    private float left() {
        // The track starts one thumb radius inside the padding, so a thumb at 0 is drawn fully
        // inside the view.
        return getPaddingLeft() + mThumbRadius;
    }

    private float usableWidth() {
        // Example: width 300, no padding, density 1: the radius is 12, left() is 12, and the
        // usable width is 300 - 12 - 12 = 276.
        return Math.max(0f, getWidth() - getPaddingRight() - mThumbRadius - left());
    }

    private float toScreen(double normalized) {
        return (float) (left() + normalized * usableWidth());
    }

    private double screenToNormalized(float x) {
        float width = usableWidth();
        // Touches beyond either end are clamped to 0 or 1; a view with no usable width maps every
        // touch to 0.
        return width <= 0 ? 0d : Math.max(0d, Math.min(1d, (x - left()) / width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = toScreen(mNormalizedMin);
        float maxX = toScreen(mNormalizedMax);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.LTGRAY);
        // The full track is drawn in grey first, then the selected part and both thumbs in the
        // accent colour on top of it.
        canvas.drawRect(left(), centerY - mLineHeight / 2, left() + usableWidth(), centerY + mLineHeight / 2, mPaint);

        mPaint.setColor(mActiveColor);
        canvas.drawRect(minX, centerY - mLineHeight / 2, maxX, centerY + mLineHeight / 2, mPaint);
        canvas.drawCircle(minX, centerY, mThumbRadius, mPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed while the view is disabled or has no range.
        if (!isEnabled() || mAbsoluteMin == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPressedThumb = closestThumb(x);
                // Stops parents such as scroll views from taking over the drag until the touch
                // ends.
                getParent().requestDisallowInterceptTouchEvent(true);
                setPressed(true);
                // The chosen thumb jumps to the touch point right away, so a tap alone also moves
                // a thumb.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb != NONE) {
                    moveThumb(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPressedThumb != NONE) {
                    moveThumb(x);
                }
                // The release point is applied first, then the drag ends and the parent may
                // intercept again.
                mPressedThumb = NONE;
                setPressed(false);
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Actions not handled above, such as extra pointers, go to the default handling.
        return super.onTouchEvent(event);
    }

    /**
     * Of two thumbs on the same spot, the min one is taken when touched to its left.
     */
    private int closestThumb(float x) {
        float minX = toScreen(mNormalizedMin);
        float maxX = toScreen(mNormalizedMax);
        // When both thumbs sit on one spot, a touch left of it takes MIN and a touch at or right
        // of it takes MAX, so the pair can be pulled apart in either direction.
        if (minX == maxX) {
            return x < minX ? MIN : MAX;
        }
        // A touch exactly halfway between the thumbs goes to MIN.
        return Math.abs(x - minX) <= Math.abs(x - maxX) ? MIN : MAX;
    }

    private void moveThumb(float x) {
        double normalized = screenToNormalized(x);
        if (mPressedThumb == MIN) {
            // Thumbs cannot cross: a min thumb dragged past the max thumb stops on it, and the
            // same holds for the max thumb.
            mNormalizedMin = Math.min(normalized, mNormalizedMax);
        } else if (mPressedThumb == MAX) {
            mNormalizedMax = Math.max(normalized, mNormalizedMin);
        }
        // The fields are refreshed before the listener runs, so the listener sees them already
        // showing the new values.
        updatePriceViews();
        invalidate();
        notifyListener();
    }

    public interface OnRangeSeekBarChangeListener<T> {

        /**
         * isDefault is true when the selection covers the whole range.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, boolean isDefault);
    }
}
