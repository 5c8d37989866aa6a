/*
 * Binds shops into content rows of a GenericFeedAdapter. Each row shows the shop name, a round
 * avatar, and a mark for shops with online payment. The holder sets no click listener itself. The
 * fragment is passed to image loading as the owner.
 */
package com.gartefen.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.fragment.ShopsForReviewFragment;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.util.ideality.Ideality;

/**
 * Shops the user has ordered from, each with its avatar and name; the fragment handles the tap.
 */
public class ShopsForReviewAdapter extends GenericFeedAdapter<ShopResponse, ShopsForReviewAdapter.ViewHolder> {

    private final ShopsForReviewFragment mFragment;

    public ShopsForReviewAdapter(ShopsForReviewFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shops_for_review_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends com.gartefen.main.view.ViewHolder<ShopResponse> {
        private final ImageView imageView;
        private final TextView nameTextView;
        /**
         * Shown only for shops whose hasOnlinePayment is true.
         */
        private final View shopPaymentMark;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            shopPaymentMark = view.findViewById(R.id.shopPaymentMark);
        }

        @Override
        public void bind(ShopResponse shop) {
            nameTextView.setText(shop.getTitle());
            // Set both ways on every bind because holders are reused across shops.
            shopPaymentMark.setVisibility(shop.hasOnlinePayment() ? View.VISIBLE : View.GONE);
            // The avatar is loaded with the fragment as owner and cut to a circle; the same avatar
            // id is also given as the not-loaded image id.
            Ideality.id(shop.getAvatarId()).with(mFragment)
                    .url(shop.getAvatarUrls())
                    .notLoadedImageId(shop.getAvatarId())
                    .circle()
                    .load(imageView);
        }
    }
}
