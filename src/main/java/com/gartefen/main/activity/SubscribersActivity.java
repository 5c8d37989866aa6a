package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.gartefen.main.R;
import com.gartefen.main.fragment.SubscribersFragment;
import com.gartefen.main.util.helper.ViewHelper;

public class SubscribersActivity extends AppCompatActivity {

    private static final String ARG_SHOP = "shop";

    /**
     * Takes a shop id, which the fragment receives unchanged as its only argument.
     */
    public static Intent buildIntent(Context context, String shopId) {
        Intent intent = new Intent(context, SubscribersActivity.class);
        intent.putExtra(ARG_SHOP, shopId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_layout);
        Toolbar mainToolbar = ((Toolbar) findViewById(R.id.toolbar_main));
        ViewHelper.setToolbar(this, mainToolbar);
        String param = getIntent().getStringExtra(ARG_SHOP);
        // Added on every create, including recreation after a configuration change, so it replaces
        // any restored fragment. The commit tolerates state already being saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, SubscribersFragment.newInstance(param))
                .commitAllowingStateLoss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
