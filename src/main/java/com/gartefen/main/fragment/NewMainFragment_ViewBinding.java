/*
 * Fills NewMainFragment's view fields from the inflated root and routes clicks on the search
 * button to onSearchClick. The binding keeps its own reference to that button, so unbind can
 * detach the click listener as well as null every field. unbind must be called exactly once, after
 * the views are no longer used, and a second call throws.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import com.gartefen.main.view.CountImageLayout;
import com.lapism.searchview.SearchView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gartefen.main.R;

/**
 * Binds NewMainFragment's views and the search button click.
 */
public class NewMainFragment_ViewBinding<T extends NewMainFragment> implements Unbinder {
    protected T target;

    /**
     * Held only so unbind can detach the listener, because the fragment has no field for this
     * button.
     */
    private View searchButtonView;

    @UiThread
    public NewMainFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // The error message names the method, since this view is found for a click handler rather
        // than for a field.
        view = Utils.findRequiredView(source, R.id.searchButton, "method 'onSearchClick'");
        searchButtonView = view;
        // DebouncingOnClickListener ignores clicks that arrive before its re-enable runs on the
        // main thread, so a quick double tap calls onSearchClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSearchClick();
            }
        });
        target.categoryTabLayout = Utils.findRequiredViewAsType(source, R.id.categoryTabLayout, "field 'categoryTabLayout'", TabLayout.class);
        target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.mainToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mainToolbar'", Toolbar.class);
        target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, "field 'appBarLayout'", AppBarLayout.class);
        target.cartView = Utils.findRequiredViewAsType(source, R.id.cartView, "field 'cartView'", CountImageLayout.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.categoryTabLayout = null;
        target.drawer = null;
        target.navigationView = null;
        target.recyclerView = null;
        target.mainToolbar = null;
        target.appBarLayout = null;
        target.cartView = null;
        target.searchView = null;

        // Detaching the listener drops the button's reference, through the anonymous class, to the
        // fragment.
        searchButtonView.setOnClickListener(null);
        searchButtonView = null;

        // A null target marks the binding as cleared for the check at the top of unbind.
        this.target = null;
    }
}
