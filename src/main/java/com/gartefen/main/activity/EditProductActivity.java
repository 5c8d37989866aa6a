/*
 * Hosts the product editor, and creates it only after the category list has been delivered. While
 * waiting, a LoadHelper attached to the root view shows progress and follows changes on the
 * categories and sync paths. Watchers are registered with this activity and released in onDestroy.
 */
package com.gartefen.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.gartefen.main.R;
import com.gartefen.main.fragment.EditProductFragment;
import com.gartefen.main.model.Category;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;

import java.util.List;

public class EditProductActivity extends AppCompatActivity {

    private static final String ARG_PRODUCT = "product";
    private static final String ARG_SHOP_ID = "shop_id";
    /**
     * Created with the activity, but only initialised inside loadUi, which runs on first creation
     * only.
     */
    private final LoadHelper mLoadHelper = new LoadHelper();

    public static Intent buildIntent(Context context, String shopId) {
        Intent intent = new Intent(context, EditProductActivity.class);
        intent.putExtra(ARG_SHOP_ID, shopId);
        return intent;
    }

    /**
     * Editing an existing product sends the product as JSON plus its owner id as the shop id. The
     * other builder sends only a shop id, leaving the product extra null.
     */
    public static Intent buildIntent(Context context, ProductCardResponse product) {
        Intent intent = new Intent(context, EditProductActivity.class);
        intent.putExtra(ARG_PRODUCT, Json.toJson(product));
        intent.putExtra(ARG_SHOP_ID, product.getOwnerId());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);
        String product = getIntent().getStringExtra(ARG_PRODUCT);
        String shopId = getIntent().getStringExtra(ARG_SHOP_ID);
        // Runs only on first creation. After recreation the loader is not re-initialised and the
        // watchers are not registered again.
        if (savedInstanceState == null) loadUi(product, shopId);
    }

    /**
     * Order matters: the helper is bound to the root view and updated before any mode is set, and
     * LOADING is shown before the watchers can report anything.
     */
    private void loadUi(final String product, final String shopId) {
        mLoadHelper.init(ViewHelper.getRootView(this));
        mLoadHelper.update();
        mLoadHelper.setMode(LoadHelper.Mode.LOADING);
        // Every change on the categories or sync path is passed unchanged to setMode(Object),
        // which picks the loader mode from that value.
        Reactive.watch(this, new Watcher<Object>(Path.CATEGORIES, Path.SYNC) {
            @Override
            public void onDataChanged(@Nullable Object data) {
                mLoadHelper.setMode(data);
            }
        });
        // The list itself is not used here; its arrival is only the signal that the editor can be
        // built.
        Reactive.read(this, new Watcher<List<Category>>(Path.CATEGORIES) {

            @Override
            public void onData(@NonNull List<Category> data) {
                // The transaction is posted to the main looper so the fragment change runs on the
                // UI thread whatever thread delivers the data.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from the transaction or the mode change is caught and
                        // dropped, so the loader keeps whatever mode it had.
                        try {
                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.container, EditProductFragment.newInstance(product, shopId))
                                    .commitAllowingStateLoss();
                            mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
                        } catch (Exception e) {
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what loadUi registered under this activity, so callbacks stop reaching a
        // destroyed screen.
        Reactive.release(this);
    }
}
