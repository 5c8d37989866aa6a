package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gartefen.main.R;
import com.gartefen.main.adapter.SectionsPagerAdapter;
import com.gartefen.main.fragment.OnSaleFeedFragment;
import com.gartefen.main.fragment.OnSaleSoonFeedFragment;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.view.NonSwipableViewPager;

public class PromotionFeedActivity extends AppCompatActivity {

    NonSwipableViewPager viewPager;
    TabLayout tabLayout;

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, PromotionFeedActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_feed);

        viewPager = ((NonSwipableViewPager) findViewById(R.id.pager));
        tabLayout = ((TabLayout) findViewById(R.id.tabLayout));
        Toolbar mainToolbar = ((Toolbar) findViewById(R.id.toolbar_main));

        ViewHelper.setToolbar(this, mainToolbar);

        // Two feed pages, on sale now and on sale soon, in that order. The tabs follow this order.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(),
                OnSaleFeedFragment.newInstance(), OnSaleSoonFeedFragment.newInstance());
        viewPager.setAdapter(sectionsPagerAdapter);
        // The tabs are built from the adapter, so the adapter must be set first.
        tabLayout.setupWithViewPager(viewPager);
        // Applied after setupWithViewPager, which would otherwise replace these custom tab views.
        ViewHelper.setCustomTabView(tabLayout, R.layout.layout_tab);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
