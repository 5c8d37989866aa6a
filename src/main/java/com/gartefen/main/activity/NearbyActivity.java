/*
 * Shows the nearby feed as a single fragment under an optional toolbar whose title is hidden.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gartefen.main.R;
import com.gartefen.main.fragment.NearbyFragment;

import xyz.truenight.utils.log.Tracer;

/**
 * Nearby Feed Activity
 */
public class NearbyActivity extends AppCompatActivity {

    public static Intent buildIntent(Context context) {
        return new Intent(context, NearbyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);
        Tracer.print();
        Toolbar mainToolbar = findViewById(R.id.toolbar_main);
        if (mainToolbar != null) {
            setSupportActionBar(mainToolbar);
            // setSupportActionBar has just been called with a toolbar, so getSupportActionBar is
            // non-null here.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        final NearbyFragment fragment = NearbyFragment.newInstance();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commitAllowingStateLoss();
        // The fragment is shown on its own rather than in a pager, so it is marked visible by hand
        // right after the commit.
        fragment.setUserVisibleHint(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
