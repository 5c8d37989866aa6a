package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gartefen.main.R;
import com.gartefen.main.fragment.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {

    /**
     * One flag for all instances: true after onCreate or onResume, false after onStop.
     */
    private static boolean msActive;

    public static boolean isActive() {
        return msActive;
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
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

        // The container is refilled on every create, including recreation. The commit tolerates
        // saved state, at the risk of the change not being restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SettingsFragment.newInstance())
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
