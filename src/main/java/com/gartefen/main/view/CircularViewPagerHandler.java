/*
 * Makes a ViewPager wrap around by treating the first and last adapter positions as edge pages.
 * When one of them is selected, the pager is moved without animation to the matching inner page
 * after a short delay. The caller must register this object with the pager as its page-change
 * listener. It forwards every event to an optional listener with positions shifted down by one, so
 * that listener sees index 0 for the first inner page.
 */
package com.gartefen.main.view;

import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

public class CircularViewPagerHandler implements OnPageChangeListener {

    /**
     * Delay in milliseconds before the silent jump, giving the swipe animation time to settle
     * first.
     */
    public static final int SET_ITEM_DELAY = 300;

    private ViewPager mViewPager;
    private OnPageChangeListener mListener;

    public CircularViewPagerHandler(final ViewPager viewPager) {
        mViewPager = viewPager;

        mViewPager.setCurrentItem(1, false);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageSelected(final int position) {
        handleSetCurrentItemWithDelay(position);

        invokeOnPageSelected(position);
    }

    private void handleSetCurrentItemWithDelay(final int position) {
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleSetCurrentItem(position);
            }
        }, SET_ITEM_DELAY);
    }

    /**
     * With a count of 5, selecting 0 jumps to 3 and selecting 4 jumps to 1; positions 1 to 3 are
     * left alone.
     */
    private void handleSetCurrentItem(int position) {
        final int lastPosition = mViewPager.getAdapter().getCount() - 1;
        if (position == 0) {
            mViewPager.setCurrentItem(lastPosition - 1, false);
        } else if (position == lastPosition) {
            mViewPager.setCurrentItem(1, false);
        }
    }

    private void invokeOnPageSelected(int position) {
        if (mListener != null) {
            mListener.onPageSelected(position - 1);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        invokeOnPageScrollStateChanged(state);
    }

    private void invokeOnPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        invokeOnPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    private void invokeOnPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
        }
    }
}
