/*
 * Callback for a RecyclerView item click with parent, clicked view and position.
 */
package com.gartefen.main.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnRecyclerItemClickListener {
    void onItemClick(RecyclerView parent, View view, int position);
}
