package com.gartefen.main.view;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 * The app's sticky headers decoration: the stickyheadersrecyclerview one, drawing the adapter's
 * headers over the list.
 */
public class StickyRecyclerHeadersDecoration extends com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration {

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        super(adapter);
    }
}
