/*
 * Hosts FavoritesFragment in the container of activity_favorites, and buildIntent gives the
 * explicit intent that opens this screen.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.FavoritesFragment;

/**
 * Favourites list, opened from the drawer after sign-in.
 */
public class FavoritesActivity extends AppCompatActivity {

    public static Intent buildIntent(Context context) {
        return new Intent(context, FavoritesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, and replacing it again would throw away the restored fragment and its
        // state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, FavoritesFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }
}
