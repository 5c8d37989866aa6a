package com.gartefen.main.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.gartefen.main.util.OnNextListener;

/**
 * Asks for the next page when the list is scrolled to within visibleThreshold items of its end.
 * A page is asked for once per item count: the owner reports the end of each load with
 * setCompleted(true), releases a failed load with setLoading(false) (the same count may then be
 * asked again), and calls refresh() when the list starts over.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private final int mVisibleThreshold;
    private final OnNextListener mListener;

    private boolean mLoading;
    private boolean mCompleted = true;
    private int mRequestedTotal = -1;

    public EndlessScrollListener(int visibleThreshold, OnNextListener listener) {
        mVisibleThreshold = visibleThreshold;
        mListener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (mLoading || !mCompleted) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int total = layoutManager.getItemCount();
        int lastVisible = findLastVisibleItemPosition(layoutManager);
        if (total > 0 && total != mRequestedTotal && lastVisible + mVisibleThreshold >= total - 1) {
            mRequestedTotal = total;
            mLoading = true;
            mCompleted = false;
            mListener.onLoadNext();
        }
    }

    private static int findLastVisibleItemPosition(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return layoutManager.getChildCount() > 0
                ? layoutManager.getPosition(layoutManager.getChildAt(layoutManager.getChildCount() - 1))
                : RecyclerView.NO_POSITION;
    }

    /**
     * The list starts over: any item count may ask for a page again.
     */
    public void refresh() {
        mRequestedTotal = -1;
        mLoading = false;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Releasing the flag also lets the current item count ask for its page again.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
        if (!loading) {
            mCompleted = true;
            mRequestedTotal = -1;
        }
    }

    /**
     * True when the current load has finished; false holds paging until it has.
     */
    public void setCompleted(boolean completed) {
        mCompleted = completed;
        if (completed) {
            mLoading = false;
        }
    }
}
