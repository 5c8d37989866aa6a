/*
 * Shows categories from the data read at Path.CATEGORIES as one flat, expandable list. When data
 * arrives, the expanded flags are cleared and only categories with a positive advert count are
 * kept. A node row toggles in place: expanding inserts its children into mCategoryList right after
 * it, and collapsing removes them and any expanded descendants first. A leaf row passes clicks and
 * long clicks to the registered listeners. Each category's level, set on expand, decides its icon
 * and background shade.
 */
package com.gartefen.main.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.model.Category;
import com.gartefen.main.util.reactive.OnData;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Watcher;

import java.util.ArrayList;
import java.util.List;

public class CategorySearchAdapter extends RecyclerView.Adapter<CategorySearchAdapter.NodeViewHolder> {

    /**
     * Receives taps on leaf rows only; node rows use their taps to expand or collapse.
     */
    private OnItemClickListener mClickListener;
    private OnItemClickListener mLongClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemClickListener listener) {
        mLongClickListener = listener;
    }

    /**
     * Flat list of the visible rows in display order, children right after their parent; null
     * until the watcher first delivers data.
     */
    private ArrayList<Category> mCategoryList;

    /**
     * The key is passed to Watcher.read to select what is read; the list stays empty (getItemCount
     * 0) until the callback runs.
     */
    public CategorySearchAdapter(Object key) {
        new Watcher<>(Path.CATEGORIES).doOnNotNullData(new OnData<List<Category>>() {
            @Override
            public void get(List<Category> categories) {
                // The freshly read tree is shown collapsed, so expanded flags left from an earlier
                // pass would make node rows show a down arrow with no children below them.
                setCollapsed(categories);
                ArrayList<Category> filteredList = new ArrayList<>();
                for (Category category : categories) {
                    if (category.getAdvCount() > 0) {
                        filteredList.add(category);
                    }
                }
                // The whole list is replaced and redrawn at once, so any rows expanded before the
                // update disappear.
                mCategoryList = filteredList;
                notifyDataSetChanged();
            }
        }).read(key);
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 is a leaf row and 1 is a node row; onCreateViewHolder picks the layout from
        // this value.
        return isLeaf(position) ? 0 : 1;
    }

    private boolean isLeaf(int position) {
        return mCategoryList.get(position).isLeaf();
    }

    public Category getItem(int position) {
        return mCategoryList.get(position);
    }

    @Override
    public NodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NodeViewHolder holder = null;
        switch (viewType) {
            case 0:
                View leafView = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaf_category_with_check_item, parent, false);
                holder = new NodeViewHolder(leafView);
                break;
            case 1:
                View nodeView = LayoutInflater.from(parent.getContext()).inflate(R.layout.node_category_item, parent, false);
                holder = new NodeViewHolder(nodeView);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(NodeViewHolder holder, int position) {
        if (isLeaf(position)) {
            bindLeafView(holder, position);
        } else {
            bindNodeView(holder, position);
        }
    }

    /**
     * Leaf rows get item click handling; the holder is the same class as for nodes, only the
     * inflated layout differs.
     */
    private void bindLeafView(NodeViewHolder holder, int position) {
        Category category = mCategoryList.get(position);
        holder.update(category);
        bindClickListeners(holder, position);
    }

    private void bindNodeView(final NodeViewHolder holder, int position) {
        final Category category = mCategoryList.get(position);
        holder.update(category);

        // The listener captures the category, not the position, because rows above it can be
        // inserted or removed before it is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!category.isExpanded()) {
                    expand(category);
                    // The arrow is set here directly, since expand and collapse only notify the
                    // inserted or removed range and do not rebind this row.
                    holder.arrow.setImageResource(R.drawable.downarrow_middle);
                } else {
                    collapse(category);
                    holder.arrow.setImageResource(R.drawable.leftarrow_middle);
                }
            }
        });
    }

    /**
     * Collapses depth-first: for a node at position 3 with two children, where child 4 is expanded
     * with one grandchild, the grandchild at 5 is removed first, then rows 4 and 5 (the two
     * children) are removed.
     */
    private void collapse(Category category) {
        int position = mCategoryList.indexOf(category);
        if (position != -1) {
            List<Category> children = category.getChildList();
            // Taken before recursing; the recursion removes only grandchildren, so the direct
            // children still sit right after the node when the range is reported.
            int originalSize = children.size();
            for (Category child : children) {
                if (child.isExpanded()) {
                    collapse(child);
                }
            }
            mCategoryList.removeAll(children);
            notifyItemRangeRemoved(position + 1, originalSize);
            category.setExpanded(false);
        }
    }

    /**
     * Children are spliced in right after the parent. A parent at position 2 with three children
     * fills positions 3 to 5, and every row below moves down by three.
     */
    private void expand(Category category) {
        int position = mCategoryList.indexOf(category);
        List<Category> children = category.getChildList();

        // Update levels
        int newLevel = category.getLevel() + 1;
        for (Category child : children) {
            child.setLevel(newLevel);
        }

        mCategoryList.addAll(position + 1, children);
        notifyItemRangeInserted(position + 1, children.size());

        category.setExpanded(true);
    }

    private void bindClickListeners(NodeViewHolder holder, int position) {
        final Category category = mCategoryList.get(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looked up again at tap time because expanding or collapsing nodes above shifts
                // positions after binding; -1 means the category is no longer shown, so the tap is
                // ignored.
                int position = mCategoryList.indexOf(category);
                if (mClickListener != null && position != -1) {
                    mClickListener.onItemClick(view, position, category, true);
                    // Rebinds every row after the listener runs, so any state the listener changed
                    // is redrawn.
                    notifyDataSetChanged();
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                int position = mCategoryList.indexOf(category);
                if (mLongClickListener != null && position != -1) {
                    mLongClickListener.onItemClick(view, position, category, true);
                    // Returning true consumes the long press; false lets the view treat it as not
                    // handled when no listener is set or the row is gone.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero until the first data delivery sets the list.
        return mCategoryList != null ? mCategoryList.size() : 0;
    }

    /**
     * Used for both row layouts; views missing from the inflated layout come back null from
     * findViewById.
     */
    public class NodeViewHolder extends RecyclerView.ViewHolder {
        private final TextView text;
        private final ImageView category;
        private final ImageView arrow;
        private final ImageView check;

        public NodeViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.textView);
            category = (ImageView) itemView.findViewById(R.id.categoryImageView);
            arrow = (ImageView) itemView.findViewById(R.id.arrowImageView);
            check = (ImageView) itemView.findViewById(R.id.checkImageView);
        }

        public void update(Category category) {
            text.setText(category.getTitle());

            // set icon
            if (category.getLevel() == 0) {
                this.category.setImageResource(category.getIcon());
            } else {
                this.category.setImageResource(R.drawable.no_category);
            }

            // expand icon
            if (arrow != null) {
                if (category.isExpanded()) {
                    arrow.setImageResource(R.drawable.downarrow_middle);
                } else {
                    arrow.setImageResource(R.drawable.leftarrow_middle);
                }
            }

            // set category level (set background color)
            switch (category.getLevel()) {
                case 1:
                    itemView.setBackgroundResource(R.color.gray_category_second_level);
                    break;
                case 2:
                    itemView.setBackgroundResource(R.color.gray_category_third_level);
                    break;
                default:
                    // Resource 0 clears the background; level 0 and levels above 2 end up here,
                    // which also resets recycled views that had a shade.
                    itemView.setBackgroundResource(0);
                    break;
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Category item, boolean fromCategorySearch);
    }

    /**
     * Clears expanded flags depth-first, descending only into categories that were expanded, since
     * collapsed subtrees were already cleared when they were collapsed.
     */
    private void setCollapsed(List<Category> children) {
        for (Category category : children) {
            if (category.isExpanded()) {
                category.setExpanded(false);
                setCollapsed(category.getChildList());
            }
        }
    }
}
