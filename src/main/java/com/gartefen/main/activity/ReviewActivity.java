package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.ReviewFragment;
import com.gartefen.main.model.Review;
import com.gartefen.main.util.library.Json;

public class ReviewActivity extends AppCompatActivity {

    private static final String ARG_REVIEW = "review";

    /**
     * The review is serialized to JSON so it fits in a string extra.
     */
    public static Intent buildIntent(Context context, Review review) {
        Intent intent = new Intent(context, ReviewActivity.class);
        intent.putExtra(ARG_REVIEW, Json.toJson(review));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_layout);
        // The fragment receives the raw JSON string. A missing extra passes null.
        String review = getIntent().getStringExtra(ARG_REVIEW);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ReviewFragment.newInstance(review))
                .commitAllowingStateLoss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
