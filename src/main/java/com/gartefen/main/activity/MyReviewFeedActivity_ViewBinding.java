/*
 * ButterKnife binding for MyReviewFeedActivity. The constructor finds the toolbar, the pager and
 * the optional tab layout in a source view and writes them into the target's fields. unbind nulls
 * those fields and its own reference to the target, so it can run only once.
 */
package com.gartefen.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;

/**
 * Binds MyReviewFeedActivity's views from its decor view. The tab layout is optional and stays
 * null when the layout has none.
 */
public class MyReviewFeedActivity_ViewBinding<T extends MyReviewFeedActivity> implements Unbinder {
    protected T target;

    @UiThread
    public MyReviewFeedActivity_ViewBinding(T target) {
        // With no source given, views are looked up in the whole window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyReviewFeedActivity_ViewBinding(T target, View source) {
        this.target = target;

        // If a required view is missing or has another type, the constructor throws, and the
        // message names the field.
        target.mainToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mainToolbar'", Toolbar.class);
        target.tabLayout = Utils.findOptionalViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // The first unbind nulls target, so a second call ends here with an exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mainToolbar = null;
        target.tabLayout = null;
        target.viewPager = null;

        this.target = null;
    }
}
