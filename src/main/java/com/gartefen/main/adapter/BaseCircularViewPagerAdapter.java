package com.gartefen.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over items for CircularViewPagerHandler: page 0 repeats the last item and the last page
 * repeats the first, so the real items sit at pages 1..n.
 */
public abstract class BaseCircularViewPagerAdapter<T> extends PagerAdapter {

    private final List<T> mItems;

    public BaseCircularViewPagerAdapter(List<T> items) {
        mItems = items != null ? items : new ArrayList<T>();
    }

    protected abstract View getViewForItem(ViewGroup container, T item);

    @Override
    public int getCount() {
        return mItems.isEmpty() ? 0 : mItems.size() + 2;
    }

    /**
     * The item shown on a page, padding pages included.
     */
    public T getItem(int position) {
        int size = mItems.size();
        if (position == 0) {
            return mItems.get(size - 1);
        } else if (position == size + 1) {
            return mItems.get(0);
        }
        return mItems.get(position - 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getViewForItem(container, getItem(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
