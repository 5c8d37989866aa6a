/*
 * Lists the reviews of one product or shop as a feed built on GenericFeedFragment, using a
 * ReviewsRequest made from the id and type in the arguments. A header shows the entity's title,
 * image and overall rating. A submit bar opens ReviewActivity for a new review, but it shows only
 * for delivered products or for shops listed in the profile's ordered shop ids. Header Watchers
 * are owned by the fragment and released in onDetach, and onRefresh re-requests their data along
 * with the feed. Page entries are Review objects used directly as items, so no per-item loading
 * happens.
 */
package com.gartefen.main.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.ReviewActivity;
import com.gartefen.main.adapter.ReviewsAdapter;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.ObjectOfReview.Type;
import com.gartefen.main.model.PictureInfo;
import com.gartefen.main.model.Review;
import com.gartefen.main.model.request.review.ReviewsRequest;
import com.gartefen.main.model.response.ProductSkuFullResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.model.response.ReviewsResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.ideality.Ideality;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;

import java.util.List;
import java.util.concurrent.Future;

import xyz.truenight.utils.Utils;

public class ReviewsFragment extends GenericFeedFragment<Review, Review, ReviewsResponse> {
    private static final String ARG_ID = "id";
    private static final String ARG_TYPE = "type";
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.shopPaymentMark)
    View shopPaymentMark;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.submitButton)
    Button submitButton;
    @BindView(R.id.ratingBar)
    AppCompatRatingBar ratingBar;
    @BindView(R.id.submitView)
    View submitView;
    @BindView(R.id.toolbar_main)
    Toolbar mainToolbar;
    private String mId;
    private Type mType;

    /**
     * The type is stored as a Serializable and read back with a cast in onCreate.
     */
    public static ReviewsFragment newInstance(Type type, String id) {
        ReviewsFragment fragment = new ReviewsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        args.putSerializable(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mId = getArguments().getString(ARG_ID);
            mType = (Type) getArguments().getSerializable(ARG_TYPE);
            // A request is set only when the base feed holds none, so an existing request is kept.
            if (getRequest() == null) {
                setRequest(new ReviewsRequest(mId, mType));
            }
            super.onVisibleChanged(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reviews, container, false);
        ButterKnife.bind(this, rootView);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        // The rating bar only displays the entity's overall rating and takes no input.
        ratingBar.setFocusable(false);

        // The button reads "new" when the entity lists no reviews of the user's own, and "update"
        // otherwise. The rating shown is the reviewed object's own rating.
        new Watcher<ObjectOfReview>(mType.getPath(), Path.REVIEWED_OBJECT, Path.id(mId)) {
            @Override
            public void onData(@NonNull ObjectOfReview data) {
                if (Utils.isEmpty(data.getMyReviews())) {
                    submitButton.setText(R.string.post_new_review);
                } else {
                    submitButton.setText(R.string.update_review);
                }
                ratingBar.setRating(data.getRating());
            }
        }.read(this);
        // Hidden until a header Watcher decides whether the user may review.
        submitView.setVisibility(View.GONE);

        // Path values are compared by reference, so getPath must return the Path constant itself
        // for either branch to match.
        if (mType.getPath() == Path.PRODUCT) {
            new Watcher<ProductSkuFullResponse>(mType.getPath(), Path.id(mId)) {
                @Override
                public void onData(@NonNull ProductSkuFullResponse data) {
                    textView.setText(data.getTitle());
                    shopPaymentMark.setVisibility(View.GONE);

                    PictureInfo pic = Utils.first(data.getPictures());
                    if (pic != null) {
                        Ideality.id(pic.getImageId()).with(ReviewsFragment.this)
                                .url(pic.getImageUrls())
                                .notLoadedImageId(pic.getImageId())
                                .circle()
                                .load(imageView);
                    }

                    // The padding and the bar's visibility follow the same flag, so the bar never
                    // covers the last review.
                    setBottomPadding(data.isDelivered());
                    ViewHelper.setVisible(submitView, data.isDelivered());
                }
            }.read(this);

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    // Opens the editor with a new Review for this product, passed with Type.ADV.
                    // With no id, ReviewFragment then looks up an existing review through the
                    // reviewed object.
                    activity.startActivity(ReviewActivity.buildIntent(activity, new Review(mId, Type.ADV)));
                }
            });
        } else if (mType.getPath() == Path.SHOP) {
            new Watcher<ShopResponse>(mType.getPath(), Path.id(mId)) {
                @Override
                public void onData(@NonNull ShopResponse data) {
                    textView.setText(data.getTitle());
                    shopPaymentMark.setVisibility(data.hasOnlinePayment() ? View.VISIBLE : View.GONE);

                    Ideality.id(data.getAvatarId()).with(ReviewsFragment.this)
                            .url(data.getAvatarUrls())
                            .notLoadedImageId(data.getAvatarId())
                            .circle()
                            .load(imageView);

                    // Shop eligibility comes from the profile held in Data. If no profile is
                    // there, or the shop is not among its ordered shops, the bar stays hidden.
                    ProfileResponse profile = Data.get(Path.PROFILE);
                    boolean delivered = false;
                    if (profile != null && Utils.contains(profile.getOrderedShopIds(), mId)) {
                        delivered = true;
                    }
                    setBottomPadding(delivered);
                    ViewHelper.setVisible(submitView, delivered);
                }
            }.read(this);

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    activity.startActivity(ReviewActivity.buildIntent(activity, new Review(mId, Type.SHOP)));
                }
            });
        }
        setView(rootView, new ReviewsAdapter(this));
        return rootView;
    }

    /**
     * Reserves the bar's height at the bottom of the list when the bar shows, and removes all
     * padding otherwise.
     */
    public void setBottomPadding(boolean visible) {
        if (visible) {
            recyclerView.setPadding(0, 0, 0, App.getAppResources().getDimensionPixelOffset(R.dimen.add_to_cart_view_height));
        } else {
            recyclerView.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Re-requests both header sources, so the rating, button label and title refresh along
        // with the feed.
        Reactive.request(mType.getPath(), Path.REVIEWED_OBJECT, Path.id(mId));
        Reactive.request(mType.getPath(), Path.id(mId));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Reactive.release(this);
    }

    @Override
    protected long onUpdateFrom() {
        return 0;
    }

    @NonNull
    @Override
    protected List<Review> getIdList(ReviewsResponse originResponse) {
        // Each page already holds full Review objects, so getListedItems and loadItem return them
        // unchanged.
        return originResponse.getPage();
    }

    @NonNull
    @Override
    protected List<Review> getListedItems(List<Review> idList, Future future) {
        return idList;
    }

    @Override
    protected Object loadItem(Review id) {
        return id;
    }
}
