package com.gartefen.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gartefen.main.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed list for GenericFeedFragment: an optional header row, an optional blank sticky-header slot
 * (grid layout only), then one row per item of the fragment's list. Subclasses create the item
 * rows; a tap on a row goes to the OnItemClickListener with the item's data index.
 */
public abstract class GenericFeedAdapter<E, VH extends ViewHolder<E>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_LINEAR = 1;
    public static final int TYPE_GRID = 2;
    /**
     * Kept apart from the content view types so header rows never share a type with items.
     */
    private static final int HEADER = 2300;
    private static final int RECYCLER_HEADER = 2301;

    private List<E> mData = new ArrayList<>();
    private List<View> mHeaderViews;
    private LinearLayout mHeaderFrameView;
    private boolean mHasHeader;
    private boolean mHasStickyHeader;
    private boolean mAlwaysShowHeader;
    private int mLayoutType = TYPE_LINEAR;
    private int mViewType = 1;
    private OnItemClickListener<E> mOnItemClickListener;

    public abstract VH onCreateContentViewHolder(ViewGroup parent, int viewType);

    /**
     * Keeps the list itself, so the caller's later changes show after a notify.
     */
    public void setData(List<E> data) {
        mData = data != null ? data : new ArrayList<E>();
        notifyDataSetChanged();
    }

    public List<E> getItems() {
        return mData;
    }

    public void setLayoutType(int layoutType) {
        mLayoutType = layoutType;
    }

    public int getLayoutType() {
        return mLayoutType;
    }

    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public void setAlwaysShowHeader(boolean alwaysShowHeader) {
        mAlwaysShowHeader = alwaysShowHeader;
    }

    public boolean isAlwaysShowHeader() {
        return mAlwaysShowHeader;
    }

    public void setOnItemClickListener(OnItemClickListener<E> listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Replaces all header views with this one, in a vertical container built once.
     */
    public void setHeader(View headerView) {
        if (mHeaderFrameView == null) {
            mHeaderFrameView = new LinearLayout(headerView.getContext());
            mHeaderFrameView.setOrientation(LinearLayout.VERTICAL);
            mHeaderFrameView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        if (mHeaderViews == null) {
            mHeaderViews = new ArrayList<>();
        } else {
            mHeaderViews.clear();
        }
        mHeaderViews.add(headerView);
        if (mHasHeader) {
            notifyDataSetChanged();
        } else {
            mHasHeader = true;
            if (mData.isEmpty()) {
                notifyDataSetChanged();
            } else {
                notifyItemInserted(0);
            }
        }
    }

    public boolean hasHeader() {
        return mHasHeader;
    }

    public void setStickyHeader(boolean sticky) {
        mHasStickyHeader = sticky;
    }

    public boolean hasStickyHeader() {
        return mHasStickyHeader;
    }

    /**
     * Empties the header views but keeps the container for a later setHeader.
     */
    public void clearHeaders() {
        if (mHeaderViews != null) {
            mHeaderViews.clear();
        }
        if (mHasHeader) {
            mHasHeader = false;
            notifyItemRemoved(0);
        }
    }

    /**
     * Drops the container too.
     */
    public void removeHeaders() {
        mHeaderFrameView = null;
        mHeaderViews = null;
        if (mHasHeader) {
            mHasHeader = false;
            notifyItemRemoved(0);
        }
    }

    /**
     * Rows before the first item: the header and the grid's sticky slot.
     */
    public int getItemOffset() {
        return (mHasHeader ? 1 : 0) + (mHasStickyHeader && mLayoutType == TYPE_GRID ? 1 : 0);
    }

    /**
     * Takes an adapter position.
     */
    public E getItemAt(int position) {
        int index = position - getItemOffset();
        return index >= 0 && index < mData.size() ? mData.get(index) : null;
    }

    /**
     * position is a data index.
     */
    public void itemInserted(int position) {
        notifyItemInserted(getItemOffset() + position);
    }

    /**
     * start is a data index.
     */
    public void itemRangeInserted(int start, int count) {
        notifyItemRangeInserted(getItemOffset() + start, count);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && mHasHeader) {
            return HEADER;
        }
        if (mHasStickyHeader && mLayoutType == TYPE_GRID
                && (position == 1 && mHasHeader || position == 0 && !mHasHeader)) {
            return RECYCLER_HEADER;
        }
        return mViewType;
    }

    /**
     * With no items only the header is shown, and only when it is always shown.
     */
    @Override
    public int getItemCount() {
        if (mData.isEmpty()) {
            return mHasHeader && mAlwaysShowHeader ? 1 : 0;
        }
        return getItemOffset() + mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER) {
            return new RecyclerView.ViewHolder(mHeaderFrameView) {
            };
        }
        if (viewType == RECYCLER_HEADER) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == HEADER) {
            ViewGroup frame = (ViewGroup) holder.itemView;
            frame.removeAllViews();
            for (View header : mHeaderViews) {
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                frame.addView(header);
            }
            return;
        }
        if (viewType == RECYCLER_HEADER) {
            return;
        }
        final int index = position - getItemOffset();
        final E item = mData.get(index);
        ((VH) holder).bind(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, adapterPosition - getItemOffset(), item);
                }
            }
        });
    }

    public interface OnItemClickListener<E> {
        void onItemClick(View view, int position, E item);
    }
}
