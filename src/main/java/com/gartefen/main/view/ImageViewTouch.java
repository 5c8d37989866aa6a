/*
 * Extends the zoomable image view so the minimum zoom is the fitted scale. It reports whether the
 * zoomed image can still be dragged in a given direction and whether it is zoomed at all.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    static final float SCROLL_DELTA_THRESHOLD = 1.0f;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected float computeMinZoom() {
        return 1F;
    }

    /**
     * Returns false when there is no bitmap or the image is at minimum scale. A negative direction
     * with the image's right edge at or beyond the view's right edge is allowed only if the gap
     * exceeds one pixel: right edges of 1090 and 1080 give true, but 1081 and 1080 give false. The
     * left edge is checked the same way for positive directions.
     */
    @Override
    public boolean canScroll(int direction) {
        RectF bitmapRect = getBitmapRect();
        updateRect(bitmapRect, mScrollPoint);

        Rect imageViewRect = new Rect();
        getGlobalVisibleRect(imageViewRect);

        if (null == bitmapRect) {
            return false;
        }

        if (getScale() == getMinScale()) {
            return false;
        }

        if (bitmapRect.right >= imageViewRect.right && direction < 0) {
            return Math.abs(bitmapRect.right - imageViewRect.right) >
                    SCROLL_DELTA_THRESHOLD;
        } else if (bitmapRect.left <= imageViewRect.left && direction > 0) {
            return Math.abs(bitmapRect.left - imageViewRect.left) >
                    SCROLL_DELTA_THRESHOLD;
        }

        @SuppressWarnings("UnnecessaryLocalVariable")
        double currentDeltaX = bitmapRect.left - mScrollPoint.x;
        return Math.abs(currentDeltaX) > SCROLL_DELTA_THRESHOLD;
    }

    /**
     * True only when a bitmap is shown and its scale differs from the minimum.
     */
    public boolean isScaled() {
        RectF bitmapRect = getBitmapRect();
        updateRect(bitmapRect, mScrollPoint);

        Rect imageViewRect = new Rect();
        getGlobalVisibleRect(imageViewRect);

        if (null == bitmapRect) {
            return false;
        }

        if (getScale() == getMinScale()) {
            return false;
        }

        return true;
    }
}
