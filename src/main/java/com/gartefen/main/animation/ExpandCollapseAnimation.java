/*
 * Changes a view's layout height frame by frame between two pixel values, so the view really
 * resizes and its parent lays it out again, instead of only being drawn scaled.
 */
package com.gartefen.main.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from one value to another.
 */
public class ExpandCollapseAnimation extends Animation {

    private final View mView;
    private final int mFromHeight;
    private final int mToHeight;

    public ExpandCollapseAnimation(View view, int duration, int fromHeight, int toHeight) {
        mView = view;
        mFromHeight = fromHeight;
        mToHeight = toHeight;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        // Linear blend shaped by the interpolator: from 0 to 200 at interpolatedTime 0.25 gives 0
        // + round(200 * 0.25) = 50.
        params.height = mFromHeight + Math.round((mToHeight - mFromHeight) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
