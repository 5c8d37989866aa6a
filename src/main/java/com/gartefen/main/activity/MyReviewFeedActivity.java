/*
 * Shows the user's product reviews and shop reviews as two pages of a view pager. ButterKnife
 * binds the toolbar, tabs and pager from the layout. The tabs mirror the pager's pages, product
 * reviews first and shop reviews second.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.R;
import com.gartefen.main.adapter.SectionsPagerAdapter;
import com.gartefen.main.fragment.MyReviewsFragment;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.util.helper.ViewHelper;

/**
 * Shows the user's reviews of products and shops in tabs
 */
public class MyReviewFeedActivity extends AppCompatActivity {

    @BindView(R.id.toolbar_main)
    Toolbar mainToolbar;
    /**
     * Marked nullable so a layout without a tab strip still binds. The code below checks it before
     * use.
     */
    @Nullable
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager viewPager;

    public static Intent buildIntent(Context context) {
        return new Intent(context, MyReviewFeedActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_review_feed);
        ButterKnife.bind(this);
        ViewHelper.setToolbar(this, mainToolbar);

        // Page order is fixed here: the ADV page comes first, then the SHOP page.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),
                MyReviewsFragment.newInstance(ObjectOfReview.Type.ADV), MyReviewsFragment.newInstance(ObjectOfReview.Type.SHOP));
        // The pager is checked for null before the adapter is set.
        if (viewPager != null) viewPager.setAdapter(sectionsPagerAdapter);

        // Tabs are created from the pager by setupWithViewPager, so the custom tab layout is
        // applied only after that call.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            ViewHelper.setCustomTabView(tabLayout, R.layout.layout_tab);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }


}
