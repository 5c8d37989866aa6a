/*
 * Shows a screen with a toolbar and two tabbed pages, a personal feed and a subscriptions list,
 * held in a NonSwipableViewPager. The tabs are built from the pager's adapter and then given a
 * custom tab layout.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gartefen.main.R;
import com.gartefen.main.adapter.SectionsPagerAdapter;
import com.gartefen.main.fragment.PersonalFeedFragment;
import com.gartefen.main.fragment.SubscriptionsFragment;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.view.NonSwipableViewPager;

public class SubscriptionsActivity extends AppCompatActivity {

	/**
	 * Carries no extras, so callers need only a context to open the screen.
	 */
	public static Intent buildIntent(Context context) {
		Intent intent = new Intent(context, SubscriptionsActivity.class);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscriptions);
		final Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar_main);
		ViewHelper.setToolbar(this, mainToolbar);

		final NonSwipableViewPager pager = (NonSwipableViewPager) findViewById(R.id.pager);
		final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);

		final SectionsPagerAdapter pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), PersonalFeedFragment.newInstance(), SubscriptionsFragment.newInstance());
		pager.setAdapter(pagerAdapter);
		// Must follow setAdapter, because the tab layout builds its tabs from the adapter the
		// pager holds at this moment.
		tabLayout.setupWithViewPager(pager);

		// Runs last because it restyles the tabs that setupWithViewPager has just created.
		ViewHelper.setCustomTabView(tabLayout, R.layout.layout_tab);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
