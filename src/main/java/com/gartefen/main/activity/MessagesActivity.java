/*
 * Hosts the message list for the user id held in Credentials, and keeps a static flag that other
 * code can read through isActive.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.MessagesFragment;
import com.gartefen.main.storage.Credentials;

/**
 * MessagesActivity
 */
public class MessagesActivity extends AppCompatActivity {

    /**
     * Shared by all instances: true from onCreate and onResume, false after onStop.
     */
    private static boolean msActive;

    public static boolean isActive() {
        return msActive;
    }

    public static Intent buildIntent(Context context) {
        return new Intent(context, MessagesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        msActive = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_layout);
        // The fragment is added only on first creation. After recreation the restored fragment is
        // kept, so no duplicate is added.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, MessagesFragment.newInstance(Credentials.getUserId()))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared after super.onStop, so isActive reports false for a screen that is no longer
        // visible.
        msActive = false;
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
