package com.gartefen.main.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gartefen.main.R;
import com.gartefen.main.util.helper.ViewHelper;

/**
 * This view shows the dots of the indicators.
 *
 */
public class ViewIndicators extends LinearLayout {

	/**
	 * Flag for printing logs in this class while testing.
	 */
	private static final boolean PRINT_LOG = false;
	public static final int INDICATOR_SIZE_BIG = 10;
	public static final int INDICATOR_SIZE_MEDIUM = 8;
	public static final int INDICATOR_SIZE_SMALL = 6;

	/**
	 * -1 means no limit, so each page gets one dot. Any other value caps the number of dots drawn.
	 */
	private int mMaxIndicatorCount = -1;
	/**
	 * Size in dp. It is converted to pixels for each dot.
	 */
	private int mIndicatorSize = INDICATOR_SIZE_MEDIUM;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mPageChangeListener;

	public ViewIndicators(Context context) {
		super(context);
		init();
	}

	public ViewIndicators(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ViewIndicators(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	public ViewIndicators(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Set indicator size in dp
	 * @param indicatorSize indicator size in dp
	 */
	public void setIndicatorSize(int indicatorSize) {
		mIndicatorSize = indicatorSize;
	}

	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		int dpSize = ViewHelper.dpToPx(getContext(), 2.0F);
		this.setPadding(dpSize,dpSize,dpSize,dpSize);
	}

	/**
	 * Updates the indicators in the view
	 *
	 * @param viewPager view page
	 * @param indicatorSize indicator size in dp
	 */
	private void updateIndicators(ViewPager viewPager, int indicatorSize) {
		PagerAdapter adapter = viewPager.getAdapter();
		// With no adapter, the existing dots stay as they are.
		if (adapter != null) {
			int total = adapter.getCount();
			if (total == 1 || total == 0) {
				// Clear indicators. Navigating not needed
				clear();
			} else {
				int current = viewPager.getCurrentItem();
				updateIndicators(current, total, indicatorSize);
			}
		}
	}

	/**
	 * Update indicator dots
	 * @param current current item position
	 * @param total total items count
	 */
	public void updateIndicators(int current, int total) {
		updateIndicators(current, total, mIndicatorSize);
	}

	private void updateIndicators(int current, int total, int indicatorSize){

		if (mMaxIndicatorCount == -1) {
			updateIndicatorViews(current, total,indicatorSize);
		} else {
			// With more pages than dots, the page position is mapped onto a dot. The first and
			// last pages pin to the first and last dots, and other pages scale as
			// (max-1)*current/total. For example, max 5, total 20 and current 10 gives 4*10/20 =
			// 2.
			if (total > mMaxIndicatorCount) {
				int calcCurrent;
				if (current == 0) {
					calcCurrent = 0;
				} else if (current == total - 1) {
					calcCurrent = mMaxIndicatorCount - 1;
				} else {
					calcCurrent = (((mMaxIndicatorCount-1) * current) / total);
				}
				// The clamp keeps the dot index within 0..max-1 even when current is negative or
				// past the last page.
				if ((calcCurrent < 0)) {
					calcCurrent = 0;
				} else if (calcCurrent > mMaxIndicatorCount-1) {
					calcCurrent = mMaxIndicatorCount - 1;
				}
				current = calcCurrent;
				total = mMaxIndicatorCount;
			}
			updateIndicatorViews(current, total, indicatorSize);
		}
	}

	/**
	 * Clear indicators.
	 */
	public void clear() {
		removeAllViews();
	}

	/**
	 * Update indicators. ViewPager should be set before. See {@link #setViewPager(ViewPager viewPager)}.
	 */
	public void updateIndicators() {
		// Does nothing until a pager has been set.
		if (mViewPager != null) {
			updateIndicators(mViewPager, mIndicatorSize);
		}
	}

	/**
	 * Set the viewpager.
	 *
	 * @param viewPager viewpager.
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
	}

	/**
	 * Setup with view pager.
	 * @param viewPager view pager reference
	 */
	public void setupWithViewPager(ViewPager viewPager) {
		setupWithViewPager(viewPager, mIndicatorSize);
	}

	/**
	 * Setup with view pager.
	 *
	 * @param viewPager view pager reference
	 * @param indicatorSize indicators size in dp
	 */
	public void setupWithViewPager(ViewPager viewPager, int indicatorSize) {
		// A null pager is ignored, and the previous pager, size and dots are kept.
		if (viewPager != null) {
			mViewPager = viewPager;
			mIndicatorSize = indicatorSize;
			updateIndicators(viewPager, indicatorSize);
			// Removing before adding stops repeated setup from registering the listener twice.
			// This works because getPageChangeListener always returns the same cached instance.
			viewPager.removeOnPageChangeListener(getPageChangeListener());
			viewPager.addOnPageChangeListener(getPageChangeListener());
		}
	}

	/**
	 * Update the view of indicators
	 *
	 * @param current current item position
	 * @param total   total items count
	 * @param size indicators size in dp
	 */
	private void updateIndicatorViews(int current, int total, int size) {
		// Dots are rebuilt from scratch on each update. A current value outside 0..total-1 leaves
		// every dot empty.
		removeAllViews();
		for (int i = 0; i < total; i++) {
			View indicator = new View(getContext());
			int sizeDp = ViewHelper.dpToPx(size);
			LinearLayout.LayoutParams lp = new LayoutParams(sizeDp, sizeDp);
			indicator.setLayoutParams(lp);
			if (current == i) {
				indicator.setBackgroundResource(R.drawable.ic_indicator_filled);
			} else {
				indicator.setBackgroundResource(R.drawable.ic_indicator_empty);
			}
			addView(indicator);
		}
	}

	/**
	 * Get page change listener.
	 *
	 * @return page change listener
	 */
	private ViewPager.OnPageChangeListener getPageChangeListener() {
		// The listener is created on first use and then reused, so the remove in
		// setupWithViewPager matches the one added earlier.
		ViewPager.OnPageChangeListener pageChangeListener = mPageChangeListener != null ? mPageChangeListener : new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Redraws from mViewPager's current item and adapter count, not from the position
				// argument.
				updateIndicators();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
		mPageChangeListener = pageChangeListener;
		return pageChangeListener;
	}
}
