/*
 * A sliding-up panel that stands aside while the image on the current ViewPager page is zoomed.
 * Both touch methods find that page by its tag, then the ImageViewTouch inside it. If the image is
 * scaled and the panel is not being dragged, the panel's own touch handling is skipped. In every
 * other case, including a missing page view or image holder, SlidingUpPanelLayout's default
 * handling is used.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.gartefen.main.R;

public class TouchSlidingUpPanelLayout extends SlidingUpPanelLayout {

	/**
	 * Page views must be tagged with this prefix plus their position, so page 2 is found as
	 * "image#2".
	 */
	public static final String VIEW_PAGER_OBJECT_TAG = "image#";

	public TouchSlidingUpPanelLayout(Context context) {
		super(context);
	}

	public TouchSlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchSlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		// The layout must contain a ViewPager with this id, because its current item is read
		// without a null check.
		ViewPager viewPager = (ViewPager) findViewById(R.id.imageViewPager);
		View view = findViewWithTag(VIEW_PAGER_OBJECT_TAG + viewPager.getCurrentItem());
		if(view != null) {
			ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.imageHolder);

			if (imageView != null) {
				boolean isZoom = imageView.isScaled();
				// When the image is zoomed and the panel is not dragging, the result stays false
				// and the panel ignores the gesture.
				if (!isZoom || getPanelState() == PanelState.DRAGGING) {
					result = super.onTouchEvent(event);
				}
			} else {
				result = super.onTouchEvent(event);
			}
		}else{
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result;

		ViewPager viewPager = (ViewPager) findViewById(R.id.imageViewPager);
		View view = findViewWithTag(VIEW_PAGER_OBJECT_TAG + viewPager.getCurrentItem());
		if(view != null) {
			ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.imageHolder);

			if (imageView != null) {
				boolean isZoom = imageView.isScaled();
				// While the image is zoomed and the panel is not dragging, the content FrameLayout
				// decides interception instead of the panel.
				if (isZoom && getPanelState() != PanelState.DRAGGING) {
					final FrameLayout content = (FrameLayout) findViewById(R.id.content);
					result = content.onInterceptTouchEvent(event);
				} else {
					result = super.onInterceptTouchEvent(event);
				}
			} else {
				result = super.onInterceptTouchEvent(event);
			}
		}else{
			result = super.onInterceptTouchEvent(event);
		}
		return result;
	}
}
