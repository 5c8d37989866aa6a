/*
 * Fills ProductManageFragment's pager, tab, search and icon fields from the given root view.
 * unbind nulls each one so the fragment no longer refers to destroyed views. No listeners are
 * attached here, so unbind has nothing else to undo.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import com.gartefen.main.view.NonSwipableViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;

/**
 * Binds ProductManageFragment's pager, tabs and search bar views.
 */
public class ProductManageFragment_ViewBinding<T extends ProductManageFragment> implements Unbinder {
    protected T target;

    @UiThread
    public ProductManageFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NonSwipableViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        // findRequiredView does no type check, so any view with this id is accepted.
        target.cancelSearchTextView = Utils.findRequiredView(source, R.id.cancelSearchTextView, "field 'cancelSearchTextView'");
        target.switchProductViewImageView = Utils.findRequiredViewAsType(source, R.id.switchProductViewImageView, "field 'switchProductViewImageView'", ImageView.class);
        target.addProductImageView = Utils.findRequiredViewAsType(source, R.id.addProductImageView, "field 'addProductImageView'", ImageView.class);
        // This is the platform android.widget.SearchView, not the SearchView class bound in
        // NewMainFragment_ViewBinding. The layout must hold the platform widget, or the type check
        // throws.
        target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Throws if unbind has already run on this binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.viewPager = null;
        target.tabLayout = null;
        target.cancelSearchTextView = null;
        target.switchProductViewImageView = null;
        target.addProductImageView = null;
        target.searchView = null;

        this.target = null;
    }
}
