/*
 * Lists the products the user can leave a review on, built on the paging, list and load handling
 * of RefreshableFragment. onCreate installs a ProductsForReviewFeedRequest with paging off and
 * marks the fragment visible. onCreateView sets the toolbar, the item layout and the empty
 * placeholder. Tapping a product opens the review screen unless the product is deleted, in which
 * case a toast is shown instead. Deleted products are turned into null instead of a card.
 */
package com.gartefen.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.R;
import com.gartefen.main.activity.ReviewActivity;
import com.gartefen.main.binding.RecyclerViewBinding;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.model.ProductId;
import com.gartefen.main.model.Review;
import com.gartefen.main.model.request.feed.FeedRequest;
import com.gartefen.main.model.request.feed.ProductsForReviewFeedRequest;
import com.gartefen.main.model.response.ProductSkuFullResponse;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.view.OnRecyclerItemClickListener;

public class ProductsForReviewFragment extends RefreshableFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.toolbar_main)
    Toolbar toolbarMain;

    /**
     * Needs no arguments, because the request is built in onCreate.
     */
    public static ProductsForReviewFragment newInstance() {
        ProductsForReviewFragment productFragment = new ProductsForReviewFragment();
        return productFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A request that is already set is kept; a new feed request is created only when none
        // exists.
        if (getRequest() == null) {
            FeedRequest request = new ProductsForReviewFeedRequest();
            setRequest(request);
        }
        // Paging is off, so the list is not loaded in further pages.
        setPaging(false);
        // Marks the fragment visible from creation instead of waiting for a visibility change.
        super.onVisibleChanged(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_objects_for_review, container, false);
        ButterKnife.bind(this, rootView);
        ViewHelper.setToolbar(getActivity(),toolbarMain);
        // The layout type, the item layout and the view are set in this order before the
        // placeholder and the click binding, which use the helper and the recycler from the base
        // class.
        setLayoutType(1);
        setCustomLayout(R.layout.object_for_review_layout);
        setView(rootView);
        mLoadHelper.setEmptyPlaceholder(R.string.empty_feed, R.drawable.box_big_gray);
        RecyclerViewBinding.bindOnItemClick(mRecyclerView, new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position) {
                // The card is read from the adapter at the tapped position, so the position must
                // still be valid in the adapter.
                final ProductCard product = mAdapter.getItemAt(position);
                // Deleted products cannot be reviewed; the user sees a toast instead of the review
                // screen.
                if (!product.isDeleted()) {
                    startActivity(ReviewActivity.buildIntent(getActivity(), new Review(product.getId(), ObjectOfReview.Type.ADV)));
                }else {
                    AlertHelper.toast(R.string.not_available_to_post_review);
                }

            }
        });
        return rootView;
    }

    @Override
    public String getTitle(Context context) {
        // No title is supplied; the toolbar set above stands alone.
        return null;
    }

    @Override
    public ProductCard getProductCard(ProductSkuFullResponse response, ProductId productId) {
        // Deleted responses return null before the base card is built; other responses get the
        // base card unchanged.
        if (response.isDeleted()) return null;
        ProductCard card = super.getProductCard(response, productId);
        return card;
    }

}
