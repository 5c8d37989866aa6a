/*
 * Binds reviews into content rows of GenericFeedAdapter. Its ViewHolder is public and static, and
 * ReviewObjectAdapter extends it for the user's own reviews. Each holder owns a horizontal
 * RecyclerView with its own PagePreviewAdapter for the review's pictures. Both are set up once in
 * the constructor and refilled on each bind.
 */
package com.gartefen.main.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.fragment.ReviewsFragment;
import com.gartefen.main.model.Review;
import com.gartefen.main.util.helper.FormatHelper;

import xyz.truenight.utils.Utils;

/**
 * Reviews of a product or shop: stars, date, title, text and the review's photos.
 */
public class ReviewsAdapter extends GenericFeedAdapter<Review, ReviewsAdapter.ViewHolder> {

    private final ReviewsFragment mFragment;

    public ReviewsAdapter(ReviewsFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reviews_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Static so other adapters can create and extend it without a ReviewsAdapter instance.
     */
    public static class ViewHolder extends com.gartefen.main.view.ViewHolder<Review> {
        private final RatingBar ratingBar;
        private final TextView dateTextView;
        private final TextView titleTextView;
        private final TextView bodyTextView;
        private final RecyclerView picturesRecyclerView;
        private final PagePreviewAdapter mPicturesAdapter;

        public ViewHolder(View view) {
            super(view);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            dateTextView = (TextView) view.findViewById(R.id.dateTextView);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            bodyTextView = (TextView) view.findViewById(R.id.bodyTextView);
            picturesRecyclerView = (RecyclerView) view.findViewById(R.id.picturesRecyclerView);
            // Pictures scroll sideways inside the row; the layout manager and the adapter are
            // attached once per holder, not once per bind.
            picturesRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            mPicturesAdapter = new PagePreviewAdapter(R.layout.item_review_image);
            picturesRecyclerView.setAdapter(mPicturesAdapter);
        }

        @Override
        public void bind(Review review) {
            ratingBar.setRating(review.getRating());
            // Shows the creation date only; a subclass can overwrite this text after calling
            // super.bind.
            dateTextView.setText(FormatHelper.formatDate(review.getCreatedAt()));
            titleTextView.setText(review.getTitle());
            // Empty title or body is hidden with GONE so no blank line remains; visibility is set
            // both ways because holders are reused.
            titleTextView.setVisibility(TextUtils.isEmpty(review.getTitle()) ? View.GONE : View.VISIBLE);
            bodyTextView.setText(review.getBody());
            bodyTextView.setVisibility(TextUtils.isEmpty(review.getBody()) ? View.GONE : View.VISIBLE);
            // When Utils.isEmpty reports no pictures the strip is hidden, and mPicturesAdapter
            // keeps the previous review's pictures out of sight; otherwise they are replaced.
            if (Utils.isEmpty(review.getPics())) {
                picturesRecyclerView.setVisibility(View.GONE);
            } else {
                picturesRecyclerView.setVisibility(View.VISIBLE);
                mPicturesAdapter.update(review.getPics());
            }
        }
    }
}
