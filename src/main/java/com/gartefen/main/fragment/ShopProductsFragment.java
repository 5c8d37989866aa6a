/*
 * Shows one tab of a shop's product management: the shop's products in one feed kind, which is
 * active, hidden, rejected or on moderation. The shop arrives as JSON and the feed type as a
 * serializable argument, and onCreate builds the matching feed request from them. Product delete
 * and update events are handled only for this shop's products. onFeed checks whether a product
 * belongs in this tab and then runs the matching action, which changes mFeedList before the list
 * is pushed to the adapter. Each refresh also asks the parent ProductManageFragment to update its
 * product counts.
 */
package com.gartefen.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.eventbus.event.ProductDeleted;
import com.gartefen.main.eventbus.event.ProductUpdated;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.model.request.feed.FeedRequest;
import com.gartefen.main.model.request.feed.OnModerationFeedRequest;
import com.gartefen.main.model.request.feed.RejectedFeedRequest;
import com.gartefen.main.model.request.feed.ShopFeedRequest;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.storage.CommonStorage;
import com.gartefen.main.util.library.Json;

import xyz.truenight.utils.log.Log;

public class ShopProductsFragment extends RefreshableFragment {

    private static final String ARG_SHOP = "shop";
    private static final String ARG_FEED_TYPE = "feed_type";
    private static final String TAG = ShopProductsFragment.class.getSimpleName();

    /**
     * Shop whose products are listed; its id selects the feed and filters incoming events.
     */
    private ShopResponse mShop;
    private FeedType mFeedType;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ShopProductsFragment.
     */
    public static Fragment newInstance(FeedType feedType, ShopResponse shopResponse) {
        ShopProductsFragment fragment = new ShopProductsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FEED_TYPE, feedType);
        // The shop is passed as a JSON string and parsed again in onCreate, so the fragment works
        // on its own parsed copy.
        args.putString(ARG_SHOP, Json.toJson(shopResponse));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the stored seller layout preference and maps it to a column count, then redraws all
     * items so the new layout takes effect.
     */
    public void updateViewType() {
        ViewType viewType = CommonStorage.getSellerProductViewType();
        switch (viewType) {
            case SMALL_ITEMS:
                // three items per line
                mAdapter.setViewType(3);
                break;
            case BIG_ITEMS:
                // two items per line
                mAdapter.setViewType(2);
                break;
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String json = getArguments().getString(ARG_SHOP);
            mShop = Json.fromJson(json, ShopResponse.class);
            mFeedType = (FeedType) getArguments().getSerializable(ARG_FEED_TYPE);
        }

        // A request that already exists is kept; a new one is built only when none has been set.
        if (getRequest() == null) {
            final FeedRequest request;
            switch (mFeedType) {
                case HIDDEN:
                case ACTIVE:
                    // Active and hidden feeds use the same request type and differ only in the
                    // hidden flag from isHiddenProductFeed().
                    request = new ShopFeedRequest(mShop.getId(), isHiddenProductFeed());
                    break;
                case MODERATION:
                    request = new OnModerationFeedRequest(mShop.getId());
                    break;
                case REJECTED:
                    request = new RejectedFeedRequest(mShop.getId());
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            setRequest(request);
            // The pager marks its current page visible before onCreate, when there was no request
            // to load yet.
            if (getUserVisibleHint()) {
                refresh();
            }
        }
    }

    private boolean isHiddenProductFeed() {
        return mFeedType == FeedType.HIDDEN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);

        // Starts at three items per line, which matches SMALL_ITEMS, until updateViewType()
        // applies the stored preference.
        setViewType(3);
        setView(rootView, null);

        mLoadHelper.setEmptyPlaceholder(
                App.getInstance().getString(R.string.empty_product_list),
                R.drawable.box_big_gray);

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    /**
     * If the parent is missing or is not a ProductManageFragment, the cast fails and the error is
     * logged, so the refresh itself still completes.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        try {
            ((ProductManageFragment) getParentFragment()).updateProductCount();
        } catch (Exception e) {
            Log.e(TAG, "updateProductCount", e);
        }
    }

    /**
     * A pending deletion removes the product at once; a cancelled one puts the product back if it
     * still fits this tab, at the position given by its lastUpdated.
     */
    @Override
    public void onEventMainThread(final ProductDeleted event) {

        if (mShop.getId().equals(event.product.getOwnerId())) {
            // rejected and moderation feeds only react to real deletions
            if (mFeedType != FeedType.REJECTED && mFeedType != FeedType.MODERATION
                    || event.type == ProductDeleted.Type.DELETED) {

                if (event.state == ProductDeleted.State.PENDING) {
                    if (removeProductFromList(event.product.getId())) {
                        mAdapter.set(mFeedList);
                    }
                } else if (event.state == ProductDeleted.State.CANCELED) {
                    onFeed(event.product, new Runnable() {
                        @Override
                        public void run() {
                            // Any copy of the product still in the list is removed first so that
                            // re-inserting it cannot create a duplicate.
                            removeProductFromList(event.product.getId());
                            int addPosition = 0;

                            switch (mFeedType) {
                                case ACTIVE:
                                case HIDDEN:
                                    // Active and hidden lists are scanned from the front as newest
                                    // first, stopping at the first older item. With lastUpdated
                                    // values [50, 40, 30] and a product at 35, the loop stops at
                                    // index 2, giving [50, 40, 35, 30].
                                    for (int i = 0; i < mFeedList.size(); i++) {
                                        if (event.product.getLastUpdated() > mFeedList.get(i).getLastUpdated()) {
                                            break;
                                        }
                                        addPosition++;
                                    }
                                    break;
                                case MODERATION:
                                case REJECTED:
                                    // Moderation and rejected lists are scanned from the back as
                                    // oldest first. With [10, 20, 30] and a product at 25, index 2
                                    // moves addPosition down to 2 and index 1 stops the loop,
                                    // giving [10, 20, 25, 30].
                                    addPosition = mFeedList.size();
                                    for (int i = mFeedList.size() - 1; i >= 0; i--) {
                                        if (event.product.getLastUpdated() > mFeedList.get(i).getLastUpdated()) {
                                            break;
                                        }
                                        addPosition--;
                                    }
                            }

                            mFeedList.add(addPosition, event.product);
                            mAdapter.set(mFeedList);
                        }
                    }, null);
                }
            }

            // The base handler runs for every event about this shop, including events the feed
            // type check above filtered out.
            super.onEventMainThread(event);
        }
    }

    @Override
    public void onEventMainThread(final ProductUpdated event) {
        // If the updated product still fits this tab, a quiet reload runs after 600 ms; otherwise
        // the product is removed from the list. The adapter is reset in both cases.
        if (mShop.getId().equals(event.product.getOwnerId())) {
            onFeed(event.product, new Runnable() {
                @Override
                public void run() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            quietRefresh();
                        }
                    }, 600);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    removeProductFromList(event.product.getId());
                }
            });
            mAdapter.set(mFeedList);
        }
    }

    /**
     * Membership rules for each tab: active means approved and not hidden, hidden means approved
     * and hidden, rejected uses isRejected() and moderation uses isOnReview(). A null action is
     * skipped, so callers can supply only one branch.
     */
    private void onFeed(ProductCard product, Runnable trueAction, Runnable falseAction) {
        boolean ok;
        switch (mFeedType) {
            case ACTIVE:
                ok = !product.isHidden() && product.isApproved();
                if (ok) {
                    if (trueAction != null) {
                        trueAction.run();
                    }
                } else {
                    if (falseAction != null) {
                        falseAction.run();
                    }
                }
                break;
            case HIDDEN:
                ok = product.isHidden() && product.isApproved();
                if (ok) {
                    if (trueAction != null) {
                        trueAction.run();
                    }
                } else {
                    if (falseAction != null) {
                        falseAction.run();
                    }
                }
                break;
            case REJECTED:
                ok = product.isRejected();
                if (ok) {
                    if (trueAction != null) {
                        trueAction.run();
                    }
                } else {
                    if (falseAction != null) {
                        falseAction.run();
                    }
                }
                break;
            case MODERATION:
                ok = product.isOnReview();
                if (ok) {
                    if (trueAction != null) {
                        trueAction.run();
                    }
                } else {
                    if (falseAction != null) {
                        falseAction.run();
                    }
                }
                break;
        }
    }

    public enum FeedType {
        ACTIVE,
        HIDDEN,
        REJECTED,
        MODERATION
    }

    /**
     * Layout density of the seller product grid; getIconRes gives the icon shown for each option.
     */
    public enum ViewType {
        SMALL_ITEMS,
        BIG_ITEMS;

        public int getIconRes() {
            switch (this) {
                case SMALL_ITEMS:
                    return R.drawable.option_one_middle;
                case BIG_ITEMS:
                    return R.drawable.list_middle;
                default:
                    throw new IllegalStateException();
            }
        }
    }
}
