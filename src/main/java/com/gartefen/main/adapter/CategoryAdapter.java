/*
 * Shows a category tree as a flat, expandable list. getItemViewType splits rows into leaves (0)
 * and nodes (1). Tapping a node inserts or removes its children directly after it in the list, and
 * tapping a leaf sends the choice back. The chosen category's id and title go to the target
 * fragment's onActivityResult as the extras category_id and category_title with RESULT_OK, and
 * this fragment is then popped from the back stack. The level set on expand decides each row's
 * icon and background.
 */
package com.gartefen.main.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.model.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.NodeViewHolder> {
    private final Fragment mFragment;
    /**
     * Changed in place by expand and collapse, so it holds the visible rows in display order.
     */
    private List<Category> mCategoryList;

    public CategoryAdapter(Fragment fragment, List<Category> categoryList) {
        mCategoryList = categoryList;
        mFragment = fragment;
    }

    @Override
    public int getItemViewType(int pos) {
        // Leaves get type 0 and nodes 1, matching the two layouts in onCreateViewHolder.
        int type = 0;
        if (isLeaf(pos)) {
            type = 0;
        } else {
            type = 1;
        }
        return type;
    }

    private boolean isLeaf(int pos) {
        return mCategoryList.get(pos).isLeaf();
    }

    @Override
    public NodeViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Both layouts share NodeViewHolder; update skips the arrow when a layout has none.
        NodeViewHolder viewHolder = null;
        View view;
        switch (type) {
            case 0: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaf_category_item, parent, false);
                viewHolder = new NodeViewHolder(view);
            }
            break;
            case 1: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.node_category_item, parent, false);
                viewHolder = new NodeViewHolder(view);
            }
            break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(NodeViewHolder holder, int pos) {
        if (isLeaf(pos)) {
            bindLeafView(holder, pos);
        } else {
            bindNodeView(holder, pos);
        }
    }

    private void bindLeafView(NodeViewHolder holder, int pos) {
        final Category category = mCategoryList.get(pos);
        holder.update(category);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendResult(category);
            }
        });
    }

    private void sendResult(Category category) {
        Intent data = new Intent();
        data.putExtra("category_id", category.getId());
        data.putExtra("category_title", category.getTitle());
        // Delivers the result by calling the target fragment directly with its request code, then
        // pops this fragment.
        mFragment.getTargetFragment().onActivityResult(mFragment.getTargetRequestCode(), Activity.RESULT_OK, data);
        mFragment.getFragmentManager().popBackStack();
    }

    private void bindNodeView(final NodeViewHolder holder, int pos) {
        final Category category = mCategoryList.get(pos);
        holder.update(category);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the category's own expanded flag and swaps the arrow to match.
                if (!category.isExpanded()) {
                    expand(category);
                    holder.arrow.setImageResource(R.drawable.downarrow_middle);
                } else {
                    collapse(category);
                    holder.arrow.setImageResource(R.drawable.leftarrow_middle);
                }
            }
        });
    }

    private void collapse(Category category) {
        int i = mCategoryList.indexOf(category);
        // A category that is not in the list is ignored.
        if (i != -1) {
            List<Category> childList = category.getChildList();
            int size = childList.size();
            // Expanded children are collapsed first so that their own children, which sit in the
            // rows below, are removed too; removeAll takes only the direct children. For example,
            // a node at index 2 with 3 collapsed children clears positions 3 to 5.
            for (Category child : childList) {
                if (child.isExpanded()) {
                    collapse(child);
                }
            }
            mCategoryList.removeAll(childList);
            notifyItemRangeRemoved(i + 1, size);
            category.setExpanded(false);
        }
    }


    private void expand(Category category) {
        int i = mCategoryList.indexOf(category);
        List<Category> childList = category.getChildList();
        // Children take the parent's level plus one. For example, two children of a level-0 node
        // at index 4 become level 1 and are inserted at indices 5 and 6.
        int level = category.getLevel() + 1;
        for (Category child : childList) {
            child.setLevel(level);
        }
        mCategoryList.addAll(i + 1, childList);
        notifyItemRangeInserted(i + 1, childList.size());
        category.setExpanded(true);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mCategoryList != null ? mCategoryList.size() : 0;
    }

    public class NodeViewHolder extends RecyclerView.ViewHolder {
        private final ImageView category;
        private final ImageView arrow;
        private final TextView text;

        public NodeViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.textView);
            category = (ImageView) itemView.findViewById(R.id.categoryImageView);
            arrow = (ImageView) itemView.findViewById(R.id.arrowImageView);
        }

        public void update(Category category) {
            text.setText(category.getTitle());
            // Only top-level categories show their own icon; deeper ones get a generic image.
            if (category.getLevel() == 0) {
                this.category.setImageResource(category.getIcon());
            } else {
                this.category.setImageResource(R.drawable.no_category);
            }
            if (arrow != null) {
                if (category.isExpanded()) {
                    arrow.setImageResource(R.drawable.downarrow_middle);
                } else {
                    arrow.setImageResource(R.drawable.leftarrow_middle);
                }
            }
            // Shades by depth: no background at level 0, one gray at level 1, and another gray for
            // level 2 and deeper.
            switch (category.getLevel()) {
                case 0:
                    itemView.setBackgroundDrawable(null);
                    break;
                case 1:
                    itemView.setBackgroundResource(R.color.gray_category_second_level);
                    break;
                default:
                    itemView.setBackgroundResource(R.color.gray_category_third_level);
                    break;

            }
        }
    }
}
