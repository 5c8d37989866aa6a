/*
 * A CoordinatorLayout with one switch that can turn off its scrolling. When the switch is off, the
 * layout stops intercepting touches and refuses nested scrolls, so its children still get touches
 * but coordinated scrolling behaviours do not react.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A CoordinatorLayout whose scrolling (nested scrolls and its own drags) can be switched off.
 */
public class NonSwipableCoordinatorLayout extends CoordinatorLayout {

    /**
     * Enabled by default, so the layout acts as a plain CoordinatorLayout until it is switched
     * off.
     */
    private boolean mSwipeEnabled = true;

    public NonSwipableCoordinatorLayout(Context context) {
        super(context);
    }

    public NonSwipableCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonSwipableCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, this always returns false, so touches pass through to the children and
        // the layout never takes over a drag.
        return mSwipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        // Returning false refuses the nested scroll from this child, so the layout's behaviours
        // receive no scroll events for it.
        return mSwipeEnabled && super.onStartNestedScroll(child, target, axes, type);
    }
}
