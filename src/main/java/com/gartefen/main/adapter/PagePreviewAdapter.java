/*
 * Shows Picture previews in a RecyclerView using a layout chosen at construction. Each row loads
 * its image through Ideality from the picture's URI, URLs or image id. When the layout has a
 * loader view, a progress bar shows while the picture is loading. Clicks and long clicks go to
 * AdapterView listeners, with the index in the list as the position. update swaps the whole list,
 * while notifyPictureLoaded and notifyPictureAdded refresh single rows.
 */
package com.gartefen.main.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gartefen.main.R;
import com.gartefen.main.model.Picture;
import com.gartefen.main.util.ideality.Ideality;

import java.util.List;

import xyz.truenight.utils.Utils;

public class PagePreviewAdapter extends RecyclerView.Adapter<PagePreviewAdapter.ViewHolder> {

    /**
     * The wildcard lets update accept lists of any Picture subtype.
     */
    private List<? extends Picture> mPictureList;
    private AdapterView.OnItemClickListener mListener;
    private AdapterView.OnItemLongClickListener mLongListener;
    /**
     * The layout must contain R.id.image. R.id.loader is optional.
     */
    private int mLayoutId;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        this.mLongListener = listener;
    }

    public PagePreviewAdapter(@NonNull List<Picture> pages) {
        this.mPictureList = pages;
        // Default preview layout.
        this.mLayoutId = R.layout.item_page_prewiew;
    }

    public PagePreviewAdapter(@NonNull List<Picture> pages, @LayoutRes int layoutId) {
        this.mPictureList = pages;
        mLayoutId = layoutId;
    }

    /**
     * No list is set here, so it stays null until update is called.
     */
    public PagePreviewAdapter(@LayoutRes int layoutId) {
        mLayoutId = layoutId;
    }

    public void update(@NonNull List<? extends Picture> pages) {
        this.mPictureList = pages;
        // Replaces the list reference and redraws every row.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Picture info = mPictureList.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The index is resolved when the click happens, so it follows list changes
                    // made after binding.
                    mListener.onItemClick(null, v, mPictureList.indexOf(info), v.getId());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no long-click listener this returns false, so the long click is not
                // consumed.
                return mLongListener != null && mLongListener.onItemLongClick(null, v
                        , mPictureList.indexOf(info), v.getId());
            }
        });
        // The loader is null for layouts without R.id.loader.
        if (holder.loader != null) {
            if (info.isLoading()) {
                holder.loader.setVisibility(View.VISIBLE);
            } else {
                holder.loader.setVisibility(View.GONE);
            }
        }
        // All image sources are passed together; Ideality chooses among the URI, the URLs and the
        // image id.
        Ideality.id()
                .placeholder(info.getPlaceholder())
                .uri(info.getImageUri())
                .url(info.getImageUrls())
                .notLoadedImageId(info.getImageId())
                .minSize()
                .load(holder.image);
    }


    @Override
    public int getItemCount() {
        return Utils.sizeOf(mPictureList);
    }

    public void notifyPictureLoaded(Picture picture) {
        // Updates the picture's loading state, then redraws only that picture's row, found by its
        // index in the list.
        picture.setLoading(5000);
        notifyItemChanged(mPictureList.indexOf(picture));
    }

    public void notifyPictureAdded(int position) {
        // The position must be where the caller already inserted the picture into the list this
        // adapter holds.
        notifyItemInserted(position);
    }

    /**
     * Inner class that keeps its own reference to the row view together with the image and loader
     * views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View itemView;
        private final ImageView image;
        private final ProgressBar loader;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            image = (ImageView) view.findViewById(R.id.image);
            loader = (ProgressBar) view.findViewById(R.id.loader);
        }

    }
}
