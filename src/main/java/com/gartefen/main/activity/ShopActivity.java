package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.ShopFragment;

public class ShopActivity extends AppCompatActivity {

    private static final String ARG_SHOP_ID = "shop_id";

    /**
     * Shared by all instances. It is true from onCreate until onStop and, unlike similar screens,
     * is not set again in onResume.
     */
    private static boolean msActive;
    private String mShopId;

    public static Intent buildIntent(Context context, String shopId) {
        Intent intent = new Intent(context, ShopActivity.class);
        intent.putExtra(ARG_SHOP_ID, shopId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        msActive = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        mShopId = getIntent().getStringExtra(ARG_SHOP_ID);

        // Only on first creation. After recreation the fragment manager restores the existing
        // ShopFragment, which a replace would swap for a new instance.
        if(savedInstanceState==null) {
            Fragment fragment = ShopFragment.newInstance(mShopId);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        msActive = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
