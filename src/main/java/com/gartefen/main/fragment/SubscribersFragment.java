/*
 * Shows the subscribers of one shop, whose id comes from the arguments, with pull-to-refresh and
 * tap-to-chat. On resume the adapter is first filled from the list cached in SubscriptionStorage.
 * loadList then asks the server for the subscriber ids, stores them, fetches each profile into a
 * map that is written back to storage after every success, and finally rereads the list from
 * storage on the main thread. LoadHelper switches the screen between content, progress, empty and
 * error states, so it must be set up in onCreateView before onResume or onRefresh change its mode.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gartefen.main.R;
import com.gartefen.main.activity.ModalActivity;
import com.gartefen.main.adapter.SubscriberAdapter;
import com.gartefen.main.model.request.profile.AlienProfileRequest;
import com.gartefen.main.model.request.profile.SubscribersRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.SmallProfileResponse;
import com.gartefen.main.model.response.SubscribersResponse;
import com.gartefen.main.storage.SubscriptionStorage;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SubscribersFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_SHOP_ID = "shopId";

    ListView list;

    private SubscriberAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Shop whose subscribers are listed; stays null when the fragment was created without
     * arguments, and is then passed on as is to storage and to the request.
     */
    private String mShopId;
    /**
     * Created with the fragment, but init, setContent and setProgress run in onCreateView and must
     * come before any setMode call.
     */
    private final LoadHelper mLoadHelper = new LoadHelper();

    /**
     * Stores the shop id in the argument bundle, where onCreate reads it back under the same key.
     */
    public static Fragment newInstance(String shopId) {
        SubscribersFragment fragment = new SubscribersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP_ID, shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShopId = getArguments().getString(ARG_SHOP_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_subscribers, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        list = (ListView) rootView.findViewById(R.id.list);

        mSwipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mLoadHelper.init(rootView);
        mLoadHelper.setContent(list);
        mLoadHelper.setProgress(mSwipeRefreshLayout);
        mLoadHelper.update();

        mAdapter = new SubscriberAdapter(this);
        list.setAdapter(mAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragmentActivity activity = getActivity();
                // The row's tag is the adapter's ViewHolder, whose userId picks the subscriber to
                // chat with; the shop id for the chat comes from the shared Data store under
                // Path.SHOP, not from mShopId.
                SubscriberAdapter.ViewHolder holder = (SubscriberAdapter.ViewHolder) view.getTag();
                activity.startActivity(ModalActivity.buildChatIntent(activity, Data.get(Path.SHOP).getId(), holder.userId, null));
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null cached list is shown at once while loadList refreshes it, and null means
        // nothing is cached yet, so the loading state is shown instead; a cached empty list passes
        // true to setMode, the empty case.
        ArrayList<SmallProfileResponse> subscriptionList = SubscriptionStorage.getSubscriberList(mShopId);
        if (subscriptionList != null) {
            mAdapter.update(subscriptionList);
            mLoadHelper.setMode(subscriptionList.isEmpty());
        } else {
            mLoadHelper.setMode(LoadHelper.Mode.LOADING);
        }
        // Runs in both branches, so every resume hits the server even when cached data was shown.
        loadList();
    }

    @Override
    public void onRefresh() {
        // Unlike onResume, a refresh skips the cache and goes straight to the loading state.
        mLoadHelper.setMode(LoadHelper.Mode.LOADING);
        loadList();
    }

    private void loadList() {
        Corretto.sendAsync(new SubscribersRequest(mShopId), new BaseCallback() {
            @Override
            public void onSuccess(Object response) {
                ArrayList<String> followingList;
                try {
                    // A response that is not a SubscribersResponse, or any exception from the cast
                    // or the getter, falls back to an empty id list; that list is still stored and
                    // ends in the empty state.
                    followingList = ((SubscribersResponse) response).getUserIds();
                } catch (Exception e) {
                    followingList = new ArrayList<>();
                }
                // Ids are stored before the profiles are fetched; the list shown at the end is
                // read from SubscriptionStorage, not taken from userMap.
                SubscriptionStorage.setSubscribers(mShopId, followingList);

                final HashMap<String, SmallProfileResponse> userMap = new HashMap<>();
                // Needs to be a mutable holder because the inner callback captures it and captured
                // locals must be effectively final.
                final AtomicBoolean loadError = new AtomicBoolean();
                // Load each subscriber profile in turn; stop on the first network error
                for (final String userId : followingList) {
                    Corretto.send(new AlienProfileRequest(userId), new BaseCallback() {
                        @Override
                        public void onSuccess(Object response) {
                            SmallProfileResponse userResponse = (SmallProfileResponse) response;
                            // The id is set on the profile from the requested userId.
                            userResponse.setId(userId);
                            userMap.put(userId, userResponse);
                            // The whole map is saved after each success, so storage holds every
                            // profile fetched so far even if a network error ends the loop early.
                            SubscriptionStorage.setSubscriberInfoMap(userMap);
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
                    // Checked after each send returns; once the flag is set the method returns
                    // without posting the final adapter update, so NO_NETWORK stays on screen.
                    if (loadError.get()) {
                        return;
                    }
                }
                // The adapter and LoadHelper change views, so this last step is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<SmallProfileResponse> subscriptionList = SubscriptionStorage.getSubscriberList(mShopId);
                        mAdapter.update(subscriptionList);
                        // A null list and an empty list both pass true, selecting the empty state.
                        mLoadHelper.setMode(subscriptionList == null || subscriptionList.isEmpty());
                    }
                });
            }

            @Override
            public void onFailure(ErrorResponse response) {
                // The server's error response is passed whole to LoadHelper, which picks the state
                // from it.
                mLoadHelper.setMode(response);
            }

            @Override
            public void onNetworkError() {
                mLoadHelper.setMode(LoadHelper.Mode.NO_NETWORK);
            }
        });
    }

}
