/*
 * Shows the promotions feed for items on sale now. It reuses RefreshableFragment's list and load
 * handling and adds its own request, empty text and title.
 */
package com.gartefen.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.eventbus.event.ProductUpdated;
import com.gartefen.main.model.request.feed.FeedRequest;
import com.gartefen.main.model.request.feed.PromotionRequest;

/**
 * A feed of products that are on sale now.
 */
public class OnSaleFeedFragment extends RefreshableFragment {

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment OnSaleFeedFragment.
     */
    public static OnSaleFeedFragment newInstance() {
        OnSaleFeedFragment fragment = new OnSaleFeedFragment();
        return fragment;
    }

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public OnSaleFeedFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);

        setLayoutType(2);

        setView(rootView, null);

        mLoadHelper.setEmptyPlaceholder(App.getInstance().getString(R.string.empty_on_sale_placeholder), R.drawable.box_big_gray);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The request is made lazily, the first time the page becomes visible without one; later
        // visibility changes keep it. super runs afterwards, so the base class already has the
        // request when it handles the hint.
        if (getRequest() == null && isVisibleToUser) {
            FeedRequest request = new PromotionRequest("NOW");
            setRequest(request);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onEventMainThread(ProductUpdated event) {
        // Only hidden products are dropped, and the adapter is redrawn only when
        // removeProductFromList reports that the id was in the list.
        if (event.product.isHidden() && removeProductFromList(event.product.getId())) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTitle(Context context) {
        // Title shown for this page, with its case left as written because isUpperCase returns
        // false.
        return context.getString(R.string.on_sale);
    }

    @Override
    public boolean isUpperCase() {
        return false;
    }
}
