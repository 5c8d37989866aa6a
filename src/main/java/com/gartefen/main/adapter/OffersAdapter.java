/*
 * Flattens offers into one banner list for a RecyclerView and opens a banner's target on tap.
 * update walks each offer's banner groups in SparseArray key order and makes one Row per banner.
 * The inner ViewHolder shows the row's title when it is non-empty, loads the banner picture with
 * the fragment as owner, and on tap calls open, which chooses the target by banner type and by
 * which of id and url are present.
 */
package com.gartefen.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.activity.SelectionActivity;
import com.gartefen.main.activity.ShopActivity;
import com.gartefen.main.fragment.ChatFragment;
import com.gartefen.main.fragment.NewMainFragment;
import com.gartefen.main.model.BannerType;
import com.gartefen.main.model.Offer;
import com.gartefen.main.model.PositionType;
import com.gartefen.main.util.ideality.Ideality;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners of the main screen, offer by offer and position by position. A category offer's first
 * banner carries the category title. A tap opens what the banner names: a product, a shop, or a
 * link (an in-app deep link when it is one, else the browser); a feed banner without a link opens
 * the selection named by its id.
 */
public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final NewMainFragment mFragment;
    private final List<Row> mRows = new ArrayList<>();

    public OffersAdapter(NewMainFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Example: a MAIN_CATEGORY offer with groups {1:[b1,b2], 2:[b3]} gives rows (category,b1),
     * (null,b2), (null,b3); an offer of another position type adds rows with no title. A null list
     * leaves no rows.
     */
    public void update(List<Offer> offers) {
        mRows.clear();
        if (offers != null) {
            for (Offer offer : offers) {
                String title = offer.getPositionType() == PositionType.MAIN_CATEGORY ? offer.getCategory() : null;
                SparseArray<List<Offer.Banner>> banners = offer.getBannerList();
                for (int i = 0; i < banners.size(); i++) {
                    for (Offer.Banner banner : banners.valueAt(i)) {
                        mRows.add(new Row(title, banner));
                        // Cleared after the first banner, so the title heads the offer's block
                        // only once, even across groups.
                        title = null;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.offers_adapter_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(mRows.get(position));
    }

    /**
     * The checks run in this order: ADV with an id, then SHOP with an id, then any non-empty url,
     * and only without a url ADVS with an id. So an ADV banner with no id but with a url follows
     * the link, and a banner that matches none does nothing on tap.
     */
    private void open(Context context, Offer.Banner banner) {
        BannerType type = banner.getType();
        if (type == BannerType.ADV && banner.getEntityId() != null) {
            context.startActivity(ProductActivity.buildIntent(context, banner.getEntityId(), false));
        } else if (type == BannerType.SHOP && banner.getEntityId() != null) {
            context.startActivity(ShopActivity.buildIntent(context, banner.getEntityId()));
        } else if (!TextUtils.isEmpty(banner.getUrl())) {
            ChatFragment.openChatLink(context, banner.getUrl());
        } else if (type == BannerType.ADVS && banner.getEntityId() != null) {
            context.startActivity(SelectionActivity.buildIntent(context, banner.getEntityId()));
        }
    }

    /**
     * One list row: the banner, plus the category title for the first banner of a MAIN_CATEGORY
     * offer and null for every other banner.
     */
    private static class Row {
        private final String mTitle;
        private final Offer.Banner mBanner;

        Row(String title, Offer.Banner banner) {
            mTitle = title;
            mBanner = banner;
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleTextView;
        private final ImageView imageView;

        ViewHolder(View view) {
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            imageView = (ImageView) view.findViewById(R.id.imageView);
        }

        void bind(final Row row) {
            titleTextView.setText(row.mTitle);
            // Null or empty titles are hidden with GONE so untitled banners take no space; the
            // visibility is set both ways because holders are reused.
            titleTextView.setVisibility(TextUtils.isEmpty(row.mTitle) ? View.GONE : View.VISIBLE);
            // Loaded with the fragment as owner and a wide placeholder, cropped to fill the banner
            // view.
            Ideality.id(row.mBanner.getImageId()).with(mFragment)
                    .placeholder(R.drawable.placeholder_wide)
                    .url(row.mBanner.getImageUrls())
                    .notLoadedImageId(row.mBanner.getImageId())
                    .centerCrop()
                    .load(imageView);
            // Set on every bind so a reused holder opens the banner it now shows; the context
            // comes from the tapped view.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(v.getContext(), row.mBanner);
                }
            });
        }
    }
}
