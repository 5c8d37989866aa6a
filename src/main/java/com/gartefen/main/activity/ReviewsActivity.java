package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.ReviewsFragment;
import com.gartefen.main.model.ObjectOfReview;

public class ReviewsActivity extends AppCompatActivity {

    private static final String ARG_ID = "id";
    private static final String ARG_TYPE = "type";

    /**
     * The type goes in as a Serializable extra and is read back with getSerializableExtra under
     * the same key.
     */
    public static Intent buildIntent(Context context, ObjectOfReview.Type type, String id) {
        Intent intent = new Intent(context, ReviewsActivity.class);
        intent.putExtra(ARG_ID, id);
        intent.putExtra(ARG_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_layout);
        String id = getIntent().getStringExtra(ARG_ID);
        // The cast throws ClassCastException if another kind of value is stored under ARG_TYPE. A
        // missing extra yields null.
        ObjectOfReview.Type type = (ObjectOfReview.Type) getIntent().getSerializableExtra(ARG_TYPE);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ReviewsFragment.newInstance(type, id))
                .commitAllowingStateLoss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
