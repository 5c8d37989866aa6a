/*
 * Lists the shops the current user follows, and implements PlaceholderFragment to supply a title
 * and a case flag. Each resume or pull-to-refresh runs loadList. It fetches the followed shop ids,
 * stores them in SubscriptionStorage, requests each shop's details into a map that is saved back
 * after every success, and then, on the main thread, loads the list rebuilt from storage into the
 * adapter. LoadHelper carries the loading, empty, no-network and server-error states.
 */
package com.gartefen.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;
import com.gartefen.main.adapter.SubscriptionAdapter;
import com.gartefen.main.model.request.profile.SubscriptionsRequest;
import com.gartefen.main.model.request.shop.ShopRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.model.response.SubscriptionsResponse;
import com.gartefen.main.storage.SubscriptionStorage;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SubscriptionsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, PlaceholderFragment {

    private SubscriptionAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created with the fragment; here only a content view is given to it, with no separate
     * progress view.
     */
    private final LoadHelper mLoadHelper = new LoadHelper();

    RecyclerView mRecyclerView;

    public static SubscriptionsFragment newInstance() {
        return new SubscriptionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscriptions, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mSwipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mLoadHelper.init(rootView);
        mLoadHelper.setContent(mRecyclerView);
        mLoadHelper.update();

        mAdapter = new SubscriptionAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // No cached list is shown first: every resume starts in LOADING and reloads from the
        // server.
        mLoadHelper.setMode(LoadHelper.Mode.LOADING);
        loadList();
    }

    @Override
    public void onRefresh() {
        mLoadHelper.setMode(LoadHelper.Mode.LOADING);
        loadList();
    }

    private void loadList() {
        Corretto.sendAsync(new SubscriptionsRequest(), new BaseCallback() {
            @Override
            public void onSuccess(Object response) {
                ArrayList<String> followingList;
                try {
                    // Any exception from the cast or the getter gives an empty list, which is
                    // still stored and ends in the empty state.
                    followingList = ((SubscriptionsResponse) response).getShopIds();
                } catch (Exception e) {
                    followingList = new ArrayList<>();
                }
                // Stored before details are fetched; the final list is read from storage rather
                // than from shopMap.
                SubscriptionStorage.setSubscriptions(followingList);

                final HashMap<String, ShopResponse> shopMap = new HashMap<>();
                // A mutable flag that the inner callback can set while still meeting the
                // effectively-final rule for captured locals.
                final AtomicBoolean loadError = new AtomicBoolean();
                // Load each shop in turn; stop on the first network error
                for (final String shopId : followingList) {
                    Corretto.send(new ShopRequest(shopId), new BaseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            ShopResponse shopResponse = (ShopResponse) response;
                            shopMap.put(shopId, shopResponse);
                            // Saving the whole map on each success keeps storage current with the
                            // shops fetched so far, even if a later network error ends the loop.
                            SubscriptionStorage.setSubscriptionInfoMap(shopMap);
                        }

                        @Override
                        public void onFailure(ErrorResponse response) {
                        }

                        @Override
                        public void onNetworkError() {
                            mLoadHelper.setMode(LoadHelper.Mode.NO_NETWORK);
                            loadError.set(true);
                        }
                    });
                    // When set, the method returns without posting the final update, so NO_NETWORK
                    // stays shown and the adapter keeps its old items.
                    if (loadError.get()) {
                        return;
                    }
                }
                // The adapter and LoadHelper change views, so the update is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ShopResponse> subscriptionList = SubscriptionStorage.getSubscriptionList();
                        mAdapter.update(subscriptionList);
                        // True for both a null and an empty list, selecting the empty state.
                        mLoadHelper.setMode(subscriptionList == null || subscriptionList.isEmpty());
                    }
                });
            }

            @Override
            public void onFailure(ErrorResponse response) {
                mLoadHelper.setMode(response);
            }

            @Override
            public void onNetworkError() {
                mLoadHelper.setMode(LoadHelper.Mode.NO_NETWORK);
            }
        });
    }

    @Override
    public String getTitle(Context context) {
        // The title is the shops string resource, resolved through the given context.
        return context.getString(R.string.shops);
    }

    @Override
    public boolean isUpperCase() {
        return false;
    }
}
