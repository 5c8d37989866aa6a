package com.gartefen.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.interfaces.Consumer;

/**
 * List of items that the user selects by tapping, in single or multi selection mode, with an
 * optional header row above the items. Items outside the last filter are drawn dimmed and can be
 * selected only when filtered items are enabled. The listener gets true for a user's tap and
 * false for a change made by code.
 */
public abstract class SelectionAdapter<T, VH extends ViewHolder<T>> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * setData mode bit: items that were not in the previous data are selected.
     */
    public static final int SELECT_NEW = 1;
    /**
     * setData mode bit: selected items that are still in the new data stay selected.
     */
    public static final int KEEP_SELECTION = 2;

    private static final int TYPE_HEADER = -1;
    private static final float FILTERED_ALPHA = 0.3f;

    private List<T> mItems = new ArrayList<>();
    private List<T> mSelection = new ArrayList<>();
    /**
     * Items that passed the last filter; null when no filter is set.
     */
    private List<T> mFiltered;

    private boolean mMultiSelectionMode;
    private boolean mUnselectEnabled = true;
    private boolean mEnabled = true;
    private boolean mEnableFiltered;

    private View mHeader;
    private Consumer<Boolean> mOnSelectionChangedListener;

    public SelectionAdapter() {
    }

    public SelectionAdapter(List<T> items) {
        if (items != null) {
            mItems.addAll(items);
        }
    }

    public abstract VH onCreateContentViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(mHeader) {
            };
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        T item = mItems.get(position - getHeaderCount());
        ((VH) holder).bind(item);
        holder.itemView.setAlpha(isFilteredOut(item) ? FILTERED_ALPHA : 1f);
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? TYPE_HEADER : 0;
    }

    @Override
    public int getItemCount() {
        return mItems.size() + getHeaderCount();
    }

    public void setHeader(View header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    public boolean hasHeader() {
        return mHeader != null;
    }

    private int getHeaderCount() {
        return hasHeader() ? 1 : 0;
    }

    public List<T> getItems() {
        return mItems;
    }

    public void setData(List<? extends T> data) {
        setData(data, 0);
    }

    /**
     * @param mode SELECT_NEW and/or KEEP_SELECTION; 0 clears the selection
     */
    public void setData(List<? extends T> data, int mode) {
        setData(data, mode, true);
    }

    /**
     * @param notify false leaves notifyDataSetChanged and the selection listener to the caller
     */
    public void setData(List<? extends T> data, int mode, boolean notify) {
        List<T> oldItems = mItems;
        List<T> oldSelection = mSelection;
        mItems = new ArrayList<>();
        if (data != null) {
            mItems.addAll(data);
        }
        mFiltered = null;
        mSelection = new ArrayList<>();
        if ((mode & KEEP_SELECTION) != 0) {
            for (T selected : oldSelection) {
                int index = mItems.indexOf(selected);
                if (index >= 0) {
                    mSelection.add(mItems.get(index));
                }
            }
        }
        if ((mode & SELECT_NEW) != 0) {
            for (T item : mItems) {
                if (!oldItems.contains(item) && !mSelection.contains(item)) {
                    mSelection.add(item);
                }
            }
        }
        if (notify) {
            notifyDataSetChanged();
            if (!sameSelection(oldSelection, mSelection)) {
                notifySelectionChanged(false);
            }
        }
    }

    private boolean sameSelection(List<T> a, List<T> b) {
        return a.size() == b.size() && a.containsAll(b);
    }

    /**
     * Marks the items in the list as available and dims the others; null removes the filter.
     */
    public void filter(List<? extends T> available) {
        mFiltered = available == null ? null : new ArrayList<T>(available);
        notifyDataSetChanged();
    }

    private boolean isFilteredOut(T item) {
        return mFiltered != null && !mFiltered.contains(item);
    }

    /**
     * True lets the user select items outside the filter.
     */
    public void setEnableFiltered(boolean enableFiltered) {
        mEnableFiltered = enableFiltered;
    }

    /**
     * False makes the list read-only for taps.
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setMultiSelectionMode(boolean multiSelectionMode) {
        mMultiSelectionMode = multiSelectionMode;
    }

    /**
     * False keeps a tap from leaving the selection empty.
     */
    public void setUnselectEnabled(boolean unselectEnabled) {
        mUnselectEnabled = unselectEnabled;
    }

    public void setOnSelectionChangedListener(Consumer<Boolean> listener) {
        mOnSelectionChangedListener = listener;
    }

    public void notifySelectionChanged(boolean byUser) {
        if (mOnSelectionChangedListener != null) {
            mOnSelectionChangedListener.consume(byUser);
        }
    }

    public List<T> getSelection() {
        return mSelection;
    }

    public T getFirstSelection() {
        return mSelection.isEmpty() ? null : mSelection.get(0);
    }

    public boolean isSelected(T item) {
        return mSelection.contains(item);
    }

    /**
     * Replaces the selection with those of the given items that are in the list; null clears it.
     */
    public void setSelection(List<? extends T> selection) {
        mSelection = new ArrayList<>();
        if (selection != null) {
            for (T selected : selection) {
                int index = mItems.indexOf(selected);
                if (index >= 0 && !mSelection.contains(mItems.get(index))) {
                    mSelection.add(mItems.get(index));
                }
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged(false);
    }

    /**
     * Selects the item at the index in the data (not counting the header) unless it is selected.
     */
    public void select(int index) {
        if (index >= 0 && index < mItems.size()) {
            T item = mItems.get(index);
            if (!isSelected(item)) {
                select(item);
            }
        }
    }

    /**
     * A tap on an item: toggles it and redraws the list.
     */
    public void select(T item) {
        if (selectInternal(item)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles the item as select does, without redrawing the rows.
     *
     * @return true when the selection changed
     */
    protected boolean selectInternal(T item) {
        if (!mEnabled || item == null || (!mEnableFiltered && isFilteredOut(item))) {
            return false;
        }
        if (isSelected(item)) {
            if (!mUnselectEnabled && mSelection.size() == 1) {
                return false;
            }
            mSelection.remove(item);
        } else {
            if (!mMultiSelectionMode) {
                mSelection.clear();
            }
            mSelection.add(item);
        }
        notifySelectionChanged(true);
        return true;
    }
}
