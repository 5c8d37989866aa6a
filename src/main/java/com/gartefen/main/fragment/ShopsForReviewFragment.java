/*
 * Lists shops the user can leave a review for, in a single list with no paging.
 * ShopsForReviewRequest returns a profile, getIdList takes its ordered shop ids, and loadItem
 * fetches each shop with its own ShopRequest. Tapping a shop opens ReviewActivity for it, unless
 * the shop is deleted, in which case a toast is shown instead.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.R;
import com.gartefen.main.activity.ReviewActivity;
import com.gartefen.main.adapter.GenericFeedAdapter;
import com.gartefen.main.adapter.ShopsForReviewAdapter;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.Review;
import com.gartefen.main.model.request.ShopsForReviewRequest;
import com.gartefen.main.model.request.feed.GenericFeedRequest;
import com.gartefen.main.model.request.shop.ShopRequest;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.ResponseWrapper;

import java.util.List;

public class ShopsForReviewFragment extends GenericFeedFragment<ShopResponse, String, ProfileResponse>
        implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.toolbar_main)
    Toolbar toolbarMain;

    public static ShopsForReviewFragment newInstance() {
        ShopsForReviewFragment fragment = new ShopsForReviewFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A request that already exists is kept; a new one is built only when none has been set.
        if (getRequest() == null) {
            GenericFeedRequest<ProfileResponse> request = new ShopsForReviewRequest();
            setRequest(request);
        }
        // Paging is off, so the whole id list from the profile is used at once.
        setPaging(false);
        // The fragment is treated as visible from creation instead of waiting for a visibility
        // change.
        super.onVisibleChanged(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_objects_for_review, container, false);

        ButterKnife.bind(this, rootView);

        ViewHelper.setToolbar(getActivity(), toolbarMain);

        // linear list layout
        setLayoutType(1);
        setView(rootView, new ShopsForReviewAdapter(this));
        mLoadHelper.setEmptyPlaceholder(com.gartefen.main.R.string.empty_shop_feed, R.drawable.menu_open_shop);

        mAdapter.setOnItemClickListener(new GenericFeedAdapter.OnItemClickListener<ShopResponse>() {
            @Override
            public void onItemClick(View view, int position, ShopResponse item) {
                if (!item.isDeleted()) {
                    startActivity(ReviewActivity.buildIntent(getActivity(),
                            new Review(item.getId(), ObjectOfReview.Type.SHOP)));
                } else {
                    AlertHelper.toast(com.gartefen.main.R.string.not_available_to_post_review);
                }
            }
        });

        return rootView;
    }

    @Override
    protected long onUpdateFrom() {
        return 0;
    }

    @NonNull
    @Override
    protected List<String> getIdList(ProfileResponse originResponse) {
        return originResponse.getOrderedShopIds();
    }

    @Override
    protected Object loadItem(String s) {
        ResponseWrapper wrapper = Corretto.obtainResponse(new ShopRequest(s));
        // status 1 carries an error response
        return wrapper.getStatus() == 1 ?
                wrapper.getErrorResponse() : wrapper.getResponse();
    }
}
