/*
 * Shows one shop's page: the shop id comes from the arguments, a ShopFeedRequest is installed as
 * the feed request for the list handled by RefreshableFragment, and the layout's views are bound
 * through ButterKnife. Two Watchers on the SHOP path for that id deliver the shop data and its
 * review summary. The shop data is kept in mShop, and initAdapter fills both headers from it and
 * wires the contact, share and follow buttons. A refresh requests the shop data again before the
 * parent reloads the feed. ProductUpdated events for products this shop owns replace the matching
 * entry in the feed list.
 */
package com.gartefen.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.ReviewsActivity;
import com.gartefen.main.eventbus.event.ProductUpdated;
import com.gartefen.main.model.FeedCountry;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.ShopAddress;
import com.gartefen.main.model.request.feed.FeedRequest;
import com.gartefen.main.model.request.feed.ShopFeedRequest;
import com.gartefen.main.model.request.profile.FollowRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.storage.CountersStorage;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.IntentStarter;
import com.gartefen.main.util.helper.ToboxAnalytics;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.reactive.OnData;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RatingBar;

import java.util.List;

public class ShopFragment extends RefreshableFragment {

    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    private static final String ARG_SHOP_ID = "shop_id";
    @BindView(R.id.paymentMark)
    View paymentMark;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.shopTextView)
    TextView shopTextView;
    @BindView(R.id.reviewTextView)
    TextView reviewTextView;
    @BindView(R.id.ratingBar)
    RatingBar ratingBar;
    @BindView(R.id.nameTextView)
    TextView nameTextView;
    @BindView(R.id.descriptionTextView)
    TextView descriptionEditText;
    @BindView(R.id.shopImageView)
    ImageView shopImageView;
    @BindView(R.id.backgroundImageView)
    ImageView backgroundImageView;
    @BindView(R.id.message)
    View message;
    @BindView(R.id.phone)
    View phone;
    @BindView(R.id.location)
    View location;
    @BindView(R.id.productCountTextView)
    TextView productCountTextView;
    @BindView(R.id.followersCountTextView)
    TextView followersCountTextView;
    @BindView(R.id.followTextView)
    TextView followTextView;
    @BindView(R.id.followView)
    View followView;
    @BindView(R.id.shareImageView)
    ImageView shareImageView;
    @BindView(R.id.paymentContainer)
    View paymentContainer;
    @BindView(R.id.ratingView)
    View ratingView;
    @BindView(R.id.shopPaymentMark)
    View shopPaymentMark;
    @BindView(R.id.app_bar)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout toolbar;
    @BindView(R.id.shopHeader)
    View shopHeader;
    @BindView(R.id.shopView)
    View shopView;
    @BindView(R.id.shopProducts)
    View shopProducts;
    @BindView(R.id.shopStickyHeader)
    View shopStickyHeader;
    /**
     * Avatar size in pixels for the large header, read from the app resources when each fragment
     * object is constructed.
     */
    private int mProfileIconSize = App.getInstance().getResources().getDimensionPixelOffset(R.dimen.profile_icon);
    /**
     * Used for the feed request, both watcher paths, the refresh request and the reviews screen;
     * it stays null if the fragment was created without arguments.
     */
    private String mShopId;
    /**
     * Latest data from the SHOP watcher and null until the first delivery; the click handlers set
     * up in initAdapter read it when they run, so they see later updates.
     */
    private ShopResponse mShop;

    /**
     * onCreate reads the id only from the arguments bundle, so the fragment should be created here
     * rather than with the bare constructor.
     */
    public static ShopFragment newInstance(String shopId) {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP_ID, shopId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments there is no id and no analytics event.
        if (getArguments() != null) {
            mShopId = getArguments().getString(ARG_SHOP_ID);
            ToboxAnalytics.shopDetail(mShopId);
        }

        // A request that is already set is kept; only a missing one is replaced by the shop feed
        // request.
        if (getRequest() == null) {
            FeedRequest request = new ShopFeedRequest(mShopId);
            setRequest(request);
        }

        onVisibleChanged(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        // Must run before the listener and load-helper setup below, which use the bound fields
        // appBarLayout, shopHeader, shopStickyHeader and shopView.
        ButterKnife.bind(this, rootView);
        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);
        setLayoutType(2);
        setView(rootView);
        // Cross-fades the shop info and the sticky products header while the app bar collapses
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            // mSet is true while the last applied alpha was an endpoint (0 or 1); mMutated records
            // whether that endpoint was 1.
            private boolean mSet = true;
            private boolean mMutated = false;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when expanded down to minus the total scroll range
                // when collapsed, so current falls from the full range to 0 as the bar collapses.
                int current = appBarLayout.getTotalScrollRange() + verticalOffset;
                float alpha = getAlphaForHeader(current, shopStickyHeader.getHeight());
                if (alpha > 0 && alpha < 1) {
                    mSet = false;
                }

                // Stays false for every alpha below 1, so the check below can only skip work at an
                // endpoint that was already applied.
                boolean mutated = false;
                if (alpha == 0) {
                    mutated = false;
                } else if (alpha == 1) {
                    mutated = true;
                }

                // Skips repeated setAlpha calls while the offset keeps reporting the same
                // endpoint; any partial alpha has cleared mSet, so intermediate values are always
                // applied.
                if (mSet && mMutated == mutated) {
                    return;
                }
                shopView.setAlpha(1 - alpha);
                shopProducts.setAlpha(alpha);
                // Records the endpoint so the next identical event returns early.
                if (alpha == 0 || alpha == 1) {
                    mSet = true;
                    mMutated = alpha != 0;
                }
            }
        });

        // The feed list and both headers are registered as content and the swipe layout as
        // progress before update() is called.
        mLoadHelper.init(rootView);
        mLoadHelper.setContent(mRecyclerView, shopHeader, shopStickyHeader);
        mLoadHelper.setProgress(mSwipeRefreshLayout);
        mLoadHelper.update();
        return rootView;
    }

    /**
     * Linear ramp over the header height: with height 100, a scrollY of 40 gives 0.4 (shopView
     * 0.6, shopProducts 0.4), 150 gives 1, and a negative value gives 0.
     */
    private float getAlphaForHeader(int scrollY, int height) {
        int minDist = 0;
        if (scrollY <= height) {
            return scrollY < minDist ? 0f : 1f / height * scrollY;
        } else {
            return 1f;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Null data is ignored, so mShop keeps its last value; read(this) ties the watcher to this
        // fragment, matching Reactive.release(this) in onDestroyView.
        new Watcher<ShopResponse>(Path.SHOP, Path.id(mShopId))
                .doOnNotNullData(new OnData<ShopResponse>() {
                    @Override
                    public void get(ShopResponse data) {
                        mShop = data;
                        // Data can arrive while the fragment is detached; initAdapter needs the
                        // activity and fragment manager for its click handlers.
                        if (getActivity() != null) {
                            initAdapter();
                        }
                    }
                })
                .read(this);

        new Watcher<ObjectOfReview>(Path.SHOP, Path.REVIEWED_OBJECT, Path.id(mShopId))
                .doOnNotNullData(new OnData<ObjectOfReview>() {
                    @Override
                    public void get(ObjectOfReview data) {
                        ratingBar.setRating(data.getRating());
                        // With no reviews the plain label is shown instead of a plural count.
                        if (data.getTotalCount() == 0) {
                            reviewTextView.setText(R.string.reviews);
                        } else {
                            reviewTextView.setText(ViewHelper.pluralString(R.plurals.review, data.getTotalCount()));
                        }
                    }
                })
                .read(this);
        ratingBar.setFocusable(false);
        ratingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ReviewsActivity.buildIntent(getActivity(), ObjectOfReview.Type.SHOP, mShopId));
            }
        });
    }

    @Override
    public void onRefresh() {
        // The shop is requested again so the watcher above delivers fresh header data, and the
        // parent then reloads the feed.
        Reactive.request(Path.SHOP, Path.id(mShopId));
        super.onRefresh();
    }

    private void initAdapter() {
        // For shops in this country the message, location and phone buttons are hidden; sharing,
        // counters and images are still set up below.
        if (FeedCountry.CHINA.getCode().equals(mShop.getCountry())) {
            message.setVisibility(View.GONE);
            location.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
        } else {
            List<ShopAddress> addressList = mShop.getAddressList();
            // The location button works only when there is at least one address; otherwise it is
            // disabled and dimmed to 0.3.
            if (addressList != null && addressList.size() > 0) {
                location.setEnabled(true);
                location.setAlpha(1.0f);
                location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // commitAllowingStateLoss avoids an exception when the click arrives after
                        // the activity has saved its state.
                        getFragmentManager().beginTransaction()
                                .add(R.id.container, MapFragment.newInstance(mShop))
                                .addToBackStack(MapFragment.class.getSimpleName())
                                .commitAllowingStateLoss();
                    }
                });
            } else {
                location.setEnabled(false);
                location.setAlpha(0.3f);
            }

            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sellers get no reaction from this button; others go through authorization
                    // first, and then the chat between the current user and the shop opens.
                    if (!App.getInstance().isSeller()) {
                        App.startAuthorization(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                getFragmentManager().beginTransaction()
                                        .add(R.id.container, ChatFragment.newInstance(Credentials.getUserId(), mShop.getId()))
                                        .addToBackStack(ChatFragment.class.getSimpleName())
                                        .commitAllowingStateLoss();
                            }
                        });
                    }
                }
            });

            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If no activity can handle the dial intent, the exception is only printed.
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mShop.getPhone(), null));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentStarter.share(ShopFragment.this.getActivity(), mShop);
            }
        });

        productCountTextView.setText(FormatHelper.formatCount(mShop.getActiveAdvCount()));
        followersCountTextView.setText(FormatHelper.formatCount(mShop.getFollowersCount()));
        // The label reflects the current follow state: unsubscribe when already following.
        followTextView.setText(App.getInstance().getString(mShop.isFollow() ? R.string.unsubscribe : R.string.subscribe));

        nameTextView.setText(mShop.getTitle());
        descriptionEditText.setText(mShop.getFullDescription());
        paymentContainer.setVisibility(mShop.getPaymentProvider() != null ? View.VISIBLE : View.GONE);
        shopPaymentMark.setVisibility(mShop.hasOnlinePayment() ? View.VISIBLE : View.GONE);

        // Large circular avatar, scaled to mProfileIconSize.
        Ideality.id(mShop.getAvatarId())
                .with(this)
                .url(mShop.getAvatarUrls())
                .notLoadedImageId(mShop.getAvatarId())
                .circle()
                .size(mProfileIconSize)
                .load(shopImageView);

        // The cover is loaded only when cover URLs exist; otherwise the bundled photo drawable
        // fills the background, in both cases sized to the screen width.
        if (mShop.getCoverUrls() != null && !mShop.getCoverUrls().isEmpty()) {
            Ideality.id(mShop.getCoverId())
                    .with(this)
                    .url(mShop.getCoverUrls())
                    .notLoadedImageId(mShop.getCoverId())
                    .wide()
                    .size(backgroundImageView.getResources().getDisplayMetrics().widthPixels)
                    .load(backgroundImageView);
        } else {
            Ideality.id()
                    .with(this)
                    .res(R.drawable.photo)
                    .wide()
                    .size(backgroundImageView.getResources().getDisplayMetrics().widthPixels)
                    .load(backgroundImageView);
        }

        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.startAuthorization(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        // The new state is taken from mShop when the click happens, so each
                        // successful request toggles it.
                        final boolean follow = !mShop.isFollow();
                        Corretto.sendAsync(new FollowRequest(mShop.getId(), follow), new UiCallback() {
                            @Override
                            public void onSuccessMainThread(Object response) {
                                // On success the counters change locally by one rather than being
                                // fetched again: 10 followers become 11 after following and 9
                                // after unfollowing.
                                CountersStorage.SUBSCRIPTION.add(follow ? 1 : -1);
                                mShop.setFollow(follow);
                                mShop.setFollowersCount(mShop.getFollowersCount() + (follow ? 1 : -1));
                                followersCountTextView.setText(FormatHelper.formatCount(mShop.getFollowersCount()));
                                ViewHelper.setDrawableLeft(followTextView, !mShop.isFollow() ? R.drawable.following_big : R.drawable.following_dis_big);
                                followTextView.setText(ViewHelper.getString(!mShop.isFollow() ? R.string.subscribe : R.string.unsubscribe));
                            }

                            @Override
                            public void onFailureMainThread(ErrorResponse response) {
                                // On failure the follow state and counts stay as they were.
                                AlertHelper.serverErrorHandle(response);
                            }
                        });
                    }
                });
            }
        });

        // The compact header repeats the title, payment mark and avatar; its avatar gets no
        // explicit size.
        shopTextView.setText(mShop.getTitle());
        paymentMark.setVisibility(mShop.hasOnlinePayment() ? View.VISIBLE : View.GONE);

        Ideality.id(mShop.getAvatarId())
                .with(this)
                .url(mShop.getAvatarUrls())
                .notLoadedImageId(mShop.getAvatarId())
                .circle()
                .load(imageView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the watcher subscriptions registered with read(this) in onViewCreated.
        Reactive.release(this);
    }

    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public void onEventMainThread(ProductUpdated event) {
        // Only products owned by this shop are handled: the old entry is removed by id and put
        // back unless the product is now hidden, then the whole list is passed to the adapter.
        if (mShop != null && mShop.getId().equals(event.product.getOwnerId())) {
            removeProductFromList(event.product.getId());
            if (!event.product.isHidden()) {
                addToProductList(event);
            }
            mAdapter.set(mFeedList);
        }
    }
}
