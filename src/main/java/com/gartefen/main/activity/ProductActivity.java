package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.ProductFragment;
import com.gartefen.main.model.response.ProductSkuResponse;
import com.gartefen.main.util.library.Json;

public class ProductActivity extends AppCompatActivity {

    private static final String ARG_PRODUCT_ID = "arg_product_id";
    /**
     * Public so other code can read the card and owner-mode extras by the same keys.
     */
    public static final String ARG_PRODUCT_CARD = "arg_product_card";
    public static final String ARG_OWNER_MODE = "owner_mode";
    private static final String ARG_POSITION = "position";

    /**
     * Only this overload sets a position. The others leave it to the default 0 read in onCreate.
     */
    public static Intent buildIntent(Context context, String productId, int position, boolean ownerMode) {
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra(ARG_PRODUCT_ID, productId);
        intent.putExtra(ARG_OWNER_MODE, ownerMode);
        intent.putExtra(ARG_POSITION, position);
        return intent;
    }

    public static Intent buildIntent(Context context, String productId, boolean ownerMode) {
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra(ARG_PRODUCT_ID, productId);
        intent.putExtra(ARG_OWNER_MODE, ownerMode);
        return intent;
    }

    /**
     * The SKU travels as a JSON string and reaches the fragment unparsed.
     */
    public static Intent buildIntent(Context context, String productId, ProductSkuResponse productSkuResponse, boolean ownerMode) {
        Intent intent = new Intent(context, ProductActivity.class);
        intent.putExtra(ARG_PRODUCT_ID, productId);
        intent.putExtra(ARG_PRODUCT_CARD, Json.toJson(productSkuResponse));
        intent.putExtra(ARG_OWNER_MODE, ownerMode);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        // Owner mode falls back to false when the extra is missing.
        boolean myProduct = getIntent().getBooleanExtra(ARG_OWNER_MODE, false);
        String productSkuString = getIntent().getStringExtra(ARG_PRODUCT_CARD);
        String productId = getIntent().getStringExtra(ARG_PRODUCT_ID);
        int position = getIntent().getIntExtra(ARG_POSITION,0);
        // The card is used only together with a product id. With no id, nothing is added and the
        // container stays empty.
        if (productSkuString != null && productId != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ProductFragment.newInstance(productId,productSkuString, position, myProduct))
                    .commitAllowingStateLoss();
        } else if (productId != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ProductFragment.newInstance(productId, position, myProduct))
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
