/*
 * Binding adapter that sets a SwipeRefreshLayout's refresh listener from a layout expression; each
 * binding replaces the previous listener.
 */
package com.gartefen.main.binding;

import android.databinding.BindingAdapter;
import android.support.v4.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutBinding {

    @BindingAdapter("onRefresh")
    public static void bindOnRefresh(SwipeRefreshLayout swipeRefreshLayout,
                                     SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefreshLayout.setOnRefreshListener(listener);
    }
}
