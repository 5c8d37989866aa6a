/*
 * Binding adapters that tie an app bar's elevation to how far a RecyclerView or NestedScrollView
 * has scrolled, and that expand the bar on request. Both autoElevation overloads register a scroll
 * listener that passes the scrolled view to updateElevation, so the elevation is recomputed on
 * every scroll step.
 */
package com.gartefen.main.binding;

import android.databinding.BindingAdapter;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ScrollingView;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;

import com.gartefen.main.R;

public class AppBarBinding {

    @BindingAdapter("autoElevation")
    public static void enable(final AppBarLayout appBarLayout, RecyclerView scrollingView) {
        // Each binding adds another scroll listener; none is removed here.
        scrollingView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateElevation(appBarLayout, recyclerView);
            }
        });
    }

    @BindingAdapter("autoElevation")
    public static void enable(final AppBarLayout appBarLayout, NestedScrollView scrollingView) {
        scrollingView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                updateElevation(appBarLayout, v);
            }
        });
    }

    @BindingAdapter("open")
    public static void bindOpen(AppBarLayout appBarLayout, boolean open) {
        // Only true expands the bar; false leaves it as it is.
        if (open) {
            appBarLayout.setExpanded(true);
        }
    }

    private static void updateElevation(AppBarLayout appBarLayout, ScrollingView scrollingView) {
        // Elevation is changed only on Lollipop (API 21) and above; older versions are left
        // untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float elevation = appBarLayout.getResources().getDimension(R.dimen.elevation);
            // Elevation follows the vertical scroll offset, clamped between 0 and the elevation
            // dimension. With a dimension of 8px, an offset of 3 gives 3 and an offset of 20 gives
            // 8.
            elevation = Math.min(elevation, Math.max(0, scrollingView.computeVerticalScrollOffset()));
            appBarLayout.setElevation(elevation);
        }
    }
}
