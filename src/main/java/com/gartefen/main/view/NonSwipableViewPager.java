/*
 * A ViewPager whose swiping can be switched off and whose setOnPageChangeListener adds listeners
 * instead of replacing them. One flag gates touch handling. Page events are fanned out to every
 * listener registered so far, in registration order.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class NonSwipableViewPager extends ViewPager {

    /**
     * Listeners in the order they were added; entries are never removed.
     */
    List<OnPageChangeListener> listeners = new ArrayList<>();
    private boolean mSwipeEnabled = true;

    public NonSwipableViewPager(Context context) {
        super(context);
    }

    public NonSwipableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With swiping off, both touch methods return false without calling super, so the pager
     * neither intercepts nor consumes touches and child views still receive them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mSwipeEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mSwipeEnabled && super.onInterceptTouchEvent(event);
    }

    /**
     * Each call installs a fresh forwarding listener on the parent, but all of them read the same
     * list, so every listener added so far receives each event.
     */
    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        listeners.add(listener);
        OnPageChangeListener listener2 = new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener one : listeners) {
                    one.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener one : listeners) {
                    one.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener one : listeners) {
                    one.onPageScrollStateChanged(state);
                }
            }
        };
        super.setOnPageChangeListener(listener2);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }
}
