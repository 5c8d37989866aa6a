/*
 * Shows followed shops in a RecyclerView and opens a shop on tap. update swaps the whole list and
 * redraws all rows. onBindViewHolder hands the shop at that position to the inner holder. The
 * holder sets the name, the online-payment mark and a round avatar, and installs a listener that
 * starts ShopActivity with the shop's id.
 */
package com.gartefen.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.fragment.SubscriptionsFragment;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.util.ideality.Ideality;

import java.util.ArrayList;
import java.util.List;

/**
 * Shops the user follows, each with avatar and name; a tap opens the shop.
 */
public class SubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final SubscriptionsFragment mFragment;
    private final List<ShopResponse> mItems = new ArrayList<>();

    public SubscriptionAdapter(SubscriptionsFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Clears first, so a null list leaves the adapter empty.
     */
    public void update(ArrayList<ShopResponse> shops) {
        mItems.clear();
        if (shops != null) {
            mItems.addAll(shops);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscription_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(mItems.get(position));
    }

    /**
     * Not static, so bind can reach mFragment for image loading.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView nameTextView;
        private final View shopPaymentMark;

        ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            shopPaymentMark = view.findViewById(R.id.shopPaymentMark);
        }

        void bind(final ShopResponse shop) {
            nameTextView.setText(shop.getTitle());
            // Set both ways on every bind because holders are reused.
            shopPaymentMark.setVisibility(shop.hasOnlinePayment() ? View.VISIBLE : View.GONE);
            Ideality.id(shop.getAvatarId()).with(mFragment)
                    .url(shop.getAvatarUrls())
                    .notLoadedImageId(shop.getAvatarId())
                    .circle()
                    .load(imageView);
            // Set on every bind; the anonymous listener captures the final shop, so a reused row
            // opens the shop it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    // Only the shop's id goes to ShopActivity.buildIntent, with the tapped view's
                    // context.
                    context.startActivity(ShopActivity.buildIntent(context, shop.getId()));
                }
            });
        }
    }
}
