package com.gartefen.main.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.activity.ReviewActivity;
import com.gartefen.main.fragment.MyReviewsFragment;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.Review;
import com.gartefen.main.util.helper.FormatHelper;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.Utils;

/**
 * The user's own reviews, one row per reviewed product or shop showing the user's review; a tap
 * opens that review for editing.
 */
public class ReviewObjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final MyReviewsFragment mFragment;
    private final List<Review> mItems = new ArrayList<>();

    public ReviewObjectAdapter(MyReviewsFragment fragment) {
        mFragment = fragment;
    }

    public void update(List<ObjectOfReview> objects) {
        mItems.clear();
        if (objects != null) {
            for (ObjectOfReview object : objects) {
                Review review = Utils.first(object.getMyReviews());
                if (review != null) {
                    mItems.add(review);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_object_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(mItems.get(position));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final RatingBar ratingBar;
        private final TextView dateTextView;
        private final TextView titleTextView;
        private final TextView bodyTextView;
        private final RecyclerView picturesRecyclerView;
        private final PagePreviewAdapter mPicturesAdapter;

        ViewHolder(View view) {
            super(view);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            dateTextView = (TextView) view.findViewById(R.id.dateTextView);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            bodyTextView = (TextView) view.findViewById(R.id.bodyTextView);
            picturesRecyclerView = (RecyclerView) view.findViewById(R.id.picturesRecyclerView);
            picturesRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            mPicturesAdapter = new PagePreviewAdapter(R.layout.item_review_image);
            picturesRecyclerView.setAdapter(mPicturesAdapter);
        }

        void bind(final Review review) {
            ratingBar.setRating(review.getRating());
            dateTextView.setText(FormatHelper.formatDate(review.getUpdatedAt() > 0 ? review.getUpdatedAt() : review.getCreatedAt()));
            titleTextView.setText(review.getTitle());
            titleTextView.setVisibility(TextUtils.isEmpty(review.getTitle()) ? View.GONE : View.VISIBLE);
            bodyTextView.setText(review.getBody());
            bodyTextView.setVisibility(TextUtils.isEmpty(review.getBody()) ? View.GONE : View.VISIBLE);
            if (Utils.isEmpty(review.getPics())) {
                picturesRecyclerView.setVisibility(View.GONE);
            } else {
                picturesRecyclerView.setVisibility(View.VISIBLE);
                mPicturesAdapter.update(review.getPics());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    context.startActivity(ReviewActivity.buildIntent(context, review));
                }
            });
        }
    }
}
