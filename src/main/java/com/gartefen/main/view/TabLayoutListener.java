package com.gartefen.main.view;

import android.support.design.widget.TabLayout;

/**
 * Treats tabs as buttons: selecting a tab and tapping the selected one again both count as a
 * click.
 */
public abstract class TabLayoutListener implements TabLayout.OnTabSelectedListener {

    public abstract void onTabClicked(TabLayout.Tab tab);

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        onTabClicked(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        onTabClicked(tab);
    }
}
