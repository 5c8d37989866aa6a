/*
 * Lists the user's own reviews in a RecyclerView, taking from each reviewed object only the first
 * entry of getMyReviews. update skips objects for which Utils.first yields null, so there can be
 * fewer rows than objects. Each row reuses the binding of ReviewsAdapter.ViewHolder, then replaces
 * the date and adds a tap that starts ReviewActivity with the review.
 */
package com.gartefen.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
                // One review per object at most; objects where Utils.first gives null add no row.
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

    /** The review row of the reviews list; my reviews show when each was last changed and open for editing. */
    private static class ViewHolder extends ReviewsAdapter.ViewHolder {

        ViewHolder(View view) {
            super(view);
        }

        @Override
        public void bind(final Review review) {
            // The base bind sets stars, title, text and photos and writes the creation date. The
            // date is then overwritten with the update time when it is positive, else the creation
            // time, so updatedAt 0 shows createdAt.
            super.bind(review);
            ((TextView) itemView.findViewById(R.id.dateTextView)).setText(FormatHelper.formatDate(
                    review.getUpdatedAt() > 0 ? review.getUpdatedAt() : review.getCreatedAt()));
            // The tap passes the whole review to ReviewActivity.buildIntent, using the context of
            // the tapped view.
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
