package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gartefen.main.R;
import com.gartefen.main.fragment.SellerSettingsFragment;

public class SellerSettingsActivity extends AppCompatActivity {

    /**
     * Static, so it reflects whichever instance last changed it. It is set in onCreate and
     * onResume and cleared in onStop.
     */
    private static boolean msActive;

    public static boolean isActive() {
        return msActive;
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, SellerSettingsActivity.class);
        return intent;
    }

    @Override
    public void onStop() {
        super.onStop();
        msActive = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        msActive = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_layout);
        Toolbar mainToolbar = ((Toolbar) findViewById(R.id.toolbar_main));
        if(mainToolbar!=null) {
            setSupportActionBar(mainToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Runs on every create, recreation included, replacing any restored fragment.
        // commitAllowingStateLoss lets it proceed even if state is already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SellerSettingsFragment.newInstance())
                .commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        msActive = true;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
