/*
 * Binding adapters for a TabLayout. They apply a custom tab layout through ViewHelper, show or
 * hide the selected-tab indicator, and set the activated state of the first and second tab.
 */
package com.gartefen.main.binding;

import android.databinding.BindingAdapter;
import android.support.annotation.LayoutRes;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.gartefen.main.R;
import com.gartefen.main.util.helper.ViewHelper;

public class TabLayoutBinding {

    @BindingAdapter("tabLayout")
    public static void bindTabLayout(final TabLayout tabLayout, @LayoutRes int customView) {
        ViewHelper.setCustomTabView(tabLayout, customView);
    }

    @BindingAdapter("showIndicators")
    public static void bindShowIndicators(TabLayout tabLayout, boolean show) {
        if (show) {
            // Showing uses the tab_indicator_height dimension converted to pixels; hiding sets the
            // indicator height to zero.
            tabLayout.setSelectedTabIndicatorHeight(ViewHelper.dimenToPx(R.dimen.tab_indicator_height));
        } else {
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
    }

    @BindingAdapter("activateFirst")
    public static void bindActivateFirst(TabLayout tabLayout, boolean activate) {
        View tabOne = ViewHelper.getTab(tabLayout, 0);
        // A missing tab (getTab returned null) is skipped.
        if (tabOne != null) {
            tabOne.setActivated(activate);
        }
    }

    @BindingAdapter("activateSecond")
    public static void bindActivateSecond(TabLayout tabLayout, boolean activate) {
        // Does the same as activateFirst, for the tab at index 1.
        View tabOne = ViewHelper.getTab(tabLayout, 1);
        if (tabOne != null) {
            tabOne.setActivated(activate);
        }
    }
}
