package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.gartefen.main.R;
import com.gartefen.main.fragment.ProductManageFragment;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.util.library.Json;

public class ProductManageActivity extends AppCompatActivity implements ProgressActions {

    public static final String ARG_SHOP = "arg_shop";
    ProgressBar progressBar;
    View container;

    public static Intent buildIntent(Context context, ShopResponse shopResponse) {
        Intent intent = new Intent(context, ProductManageActivity.class);
        intent.putExtra(ARG_SHOP, Json.toJson(shopResponse));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        container = findViewById(R.id.container);
        String param = getIntent().getStringExtra(ARG_SHOP);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, ProductManageFragment.newInstance(param))
                .commitAllowingStateLoss();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Swaps the content for the spinner. It only runs once the delay in showProgress has passed.
     */
    private Runnable mShowProgressRunnable = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.VISIBLE);
            container.setVisibility(View.GONE);
        }
    };

    @Override
    public void showProgress() {
        // Delayed by 200 ms so loads that finish sooner never flash the progress bar. Repeated
        // calls post again, and hideProgress cancels every pending post.
        progressBar.postDelayed(mShowProgressRunnable, 200);
    }

    @Override
    public void hideProgress() {
        // Cancels any pending show first; otherwise the spinner could appear after loading has
        // ended.
        progressBar.removeCallbacks(mShowProgressRunnable);
        progressBar.setVisibility(View.GONE);
        container.setVisibility(View.VISIBLE);
    }
}
