/*
 * Shows either the products or the shops that can be reviewed, depending on the review type passed
 * in by buildIntent. The type travels as a JSON string extra and is parsed back in onCreate to
 * choose the fragment.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.ProductsForReviewFragment;
import com.gartefen.main.fragment.ShopsForReviewFragment;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.util.library.Json;

public class AvailableToReviewActivity extends AppCompatActivity {

    private static final String ARG_TYPE = "type";

    /**
     * The enum is written as JSON text rather than as a Serializable extra, so onCreate must
     * decode it with Json.fromJson against the same class.
     */
    public static Intent buildIntent(Context context, ObjectOfReview.Type type) {
        Intent intent = new Intent(context, AvailableToReviewActivity.class);
        intent.putExtra(ARG_TYPE, Json.toJson(type));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_layout);
        ObjectOfReview.Type type = Json.fromJson(getIntent().getStringExtra(ARG_TYPE), ObjectOfReview.Type.class);

        // Only ADV selects the products list; every other value, null included, falls to the shops
        // list.
        if (type == ObjectOfReview.Type.ADV) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, ProductsForReviewFragment.newInstance())
                    .commitAllowingStateLoss();

        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, ShopsForReviewFragment.newInstance())
                    .commitAllowingStateLoss();

        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }


}
