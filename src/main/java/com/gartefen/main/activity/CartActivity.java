/*
 * Hosts the cart, or a buy-now screen for a single item, and keeps a static flag that other code
 * can read through isActive. The item, when given, travels as a JSON string and is handed to
 * BuyNowFragment still encoded.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.BuyNowFragment;
import com.gartefen.main.fragment.CartFragment;
import com.gartefen.main.model.Cart;
import com.gartefen.main.util.library.Json;

public class CartActivity extends AppCompatActivity {

    private static final String ARG_ITEM = "item";
    /**
     * Static, so it is shared by every instance of this activity: set true in onCreate and
     * onResume, cleared in onStop.
     */
    private static boolean msActive;

    public static Intent buildIntent(Context context) {
        return new Intent(context, CartActivity.class);
    }

    /**
     * The item is stored as JSON; its presence is what makes onCreate show BuyNowFragment instead
     * of the cart.
     */
    public static Intent buildIntent(Context context, Cart.Item item) {
        Intent intent = new Intent(context, CartActivity.class);
        intent.putExtra(ARG_ITEM, Json.toJson(item));
        return intent;
    }

    public static boolean isActive() {
        return msActive;
    }

    @Override
    public void onStop() {
        super.onStop();
        msActive = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so isActive already reports true while the fragment is being
        // created.
        msActive = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_layout);
        String item = getIntent().getStringExtra(ARG_ITEM);
        // A missing extra yields null and selects the full cart. Otherwise the raw JSON string is
        // passed on without being parsed here.
        if (item == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, CartFragment.newInstance())
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, BuyNowFragment.newInstance(item))
                    .commitAllowingStateLoss();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the flag after onStop cleared it, when the activity comes back to the
        // foreground.
        msActive = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }


}
