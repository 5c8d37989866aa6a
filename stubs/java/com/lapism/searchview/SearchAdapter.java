/*
 * Stand-in for the com.lapism searchview library, which no registry serves: holds the item click
 * callback used by suggestion adapters.
 */
package com.lapism.searchview;

import android.view.View;

/**
 * Namespace for the suggestion click callback; the app's own adapter does the listing.
 */
public class SearchAdapter {

    private SearchAdapter() {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
