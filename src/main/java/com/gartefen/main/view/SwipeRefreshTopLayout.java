package com.gartefen.main.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SwipeRefreshLayout whose pull gesture only counts when it starts in the top part of the view,
 * given as a fraction of its height (the whole view by default).
 */
public class SwipeRefreshTopLayout extends SwipeRefreshLayout {

    private float mPercentOfView = 1f;
    private boolean mGestureAllowed = true;

    public SwipeRefreshTopLayout(Context context) {
        super(context);
    }

    public SwipeRefreshTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For example 0.125f lets only pulls that start in the top eighth refresh.
     */
    public void setPercentOfView(float percentOfView) {
        mPercentOfView = percentOfView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mGestureAllowed = ev.getY() <= getHeight() * mPercentOfView;
        }
        return mGestureAllowed && super.onInterceptTouchEvent(ev);
    }
}
