/*
 * Shows interests as picture tiles and lets the user mark them through the selection logic of
 * SelectionAdapter. The create hook inflates a tile and wraps it in the inner ViewHolder. That
 * holder's bind fills the title and image, sends a tap to select(item), and shows the mark only
 * for selected items. select redraws the list whenever the selection changes, and every bind reads
 * the selection again, so the marks follow taps with no extra bookkeeping.
 */
package com.gartefen.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.model.Interest;
import com.gartefen.main.util.ideality.Ideality;

/**
 * Interest tiles with picture and name; a tap toggles the interest's mark.
 */
public class InterestAdapter extends SelectionAdapter<Interest, InterestAdapter.ViewHolder> {

    /**
     * True lets several interests be marked at once; false makes a tap on an unmarked interest
     * clear the earlier mark first.
     */
    public InterestAdapter(boolean multiSelection) {
        setMultiSelectionMode(multiSelection);
    }

    @Override
    public ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.interest_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Not static, so bind can call the enclosing adapter's select and isSelected.
     */
    public class ViewHolder extends com.gartefen.main.view.ViewHolder<Interest> {
        private final ImageView imageView;
        private final TextView titleTextView;
        private final View markView;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            markView = view.findViewById(R.id.markView);
        }

        @Override
        public void bind(final Interest interest) {
            titleTextView.setText(interest.getTitle());
            Ideality.id(interest.getImageId())
                    .with(imageView.getContext())
                    .url(interest.getImageUrls())
                    .notLoadedImageId(interest.getImageId())
                    .centerCrop()
                    .load(imageView);
            // The listener is set again on each bind, so a recycled tile toggles the interest it
            // now shows, not one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(interest);
                }
            });
            // Set both ways on every bind, so a recycled tile never keeps the mark of an earlier
            // interest.
            markView.setVisibility(isSelected(interest) ? View.VISIBLE : View.GONE);
        }
    }
}
