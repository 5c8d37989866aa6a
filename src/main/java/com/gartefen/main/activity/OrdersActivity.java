package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gartefen.main.R;
import com.gartefen.main.fragment.OrdersFragment;

public class OrdersActivity extends AppCompatActivity {

    /**
     * Shared by all instances. It is true from onCreate or onResume until onStop, so a stopped but
     * still alive screen reports false.
     */
    private static boolean msActive;

    public static boolean isActive() {
        return msActive;
    }

    public static Intent buildIntent(Context context) {
        Intent intent = new Intent(context, OrdersActivity.class);
        return intent;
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

        // Replaces the container on every create, recreation included. commitAllowingStateLoss
        // avoids an exception when state was already saved, but the transaction may then not be
        // restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, OrdersFragment.newInstance())
                .commitAllowingStateLoss();
    }

    @Override
    public void onStop() {
        super.onStop();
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
