/*
 * Shows the category list in a RecyclerView under a toolbar whose cancel text goes back through
 * the activity. A parent can hide or show the whole view through setVisibility. The value is kept
 * in mVisibility and applied again when the view is created. isCategorySelected reports whether a
 * search text names the only category left in the list. When the view is destroyed,
 * Reactive.release(this) runs after the superclass teardown.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.adapter.CategorySearchAdapter;
import com.gartefen.main.model.Category;
import com.gartefen.main.storage.FilterStorage;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Reactive;

/**
 * Category list. Picking a category stores it as the feed filter and hands it to a host fragment
 * that listens for it, or else opens a feed for that category in the container.
 */
public class SearchCategoryFragment extends BaseFragment {

    private CategorySearchAdapter mAdapter;

    RecyclerView recyclerView;

    public static SearchCategoryFragment newInstance() {
        SearchCategoryFragment fragment = new SearchCategoryFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.category_list, container, false);
        View.OnClickListener cancelCategoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        };
        Toolbar toolbarCancelCategory = (Toolbar) rootView.findViewById(R.id.toolbarCancelCategory);
        TextView cancelCategoryTextView = (TextView)rootView.findViewById(R.id.cancelCategoryTextView);
        ViewHelper.setToolbar(getActivity(), toolbarCancelCategory);
        cancelCategoryTextView.setOnClickListener(cancelCategoryClickListener);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initAdapter();
        rootView.setVisibility(mVisibility);
        // Clickability follows visibility: the root is clickable only while it is VISIBLE.
        rootView.setClickable(mVisibility == View.VISIBLE);
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Reactive.release(this);
    }

    private void initAdapter() {
        mAdapter = new CategorySearchAdapter(this);

        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new CategorySearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Category item, boolean checked) {
                // The category id is stored first. A host fragment that listens for the pick then
                // takes it; otherwise this fragment is popped and a feed for the same id is added.
                // Unchecking only clears the stored id.
                if (checked) {
                    FilterStorage.setCategoryId(item.getId());
                    if (getParentFragment() instanceof OnCategorySelectedListener) {
                        ((OnCategorySelectedListener) getParentFragment()).onCategorySelected(item.getTitle());
                        return;
                    }
                    getFragmentManager().popBackStack();
                    NewFeedFragment.newInstance(item.getId()).add(getFragmentManager(), R.id.container);
                } else {
                    FilterStorage.clearCategoryId();
                }
            }
        });
    }

    /**
     * True only when the adapter holds exactly one category and its title equals the query
     * ignoring case. For example, a single "Shoes" row matches "shoes", while zero rows or two
     * rows give false.
     */
    public boolean isCategorySelected(String query) {
        return mAdapter.getItemCount() == 1 && mAdapter.getItem(0).getTitle().equalsIgnoreCase(query);
    }


    public interface OnCategorySelectedListener {
        void onCategorySelected(String category);
    }


    /**
     * Requested visibility, kept in this field because setVisibility can be called before the view
     * exists. onCreateView applies it when the view is built.
     */
    private int mVisibility = View.VISIBLE;

    /**
     * Stores the value and, if the view already exists, applies it right away together with the
     * matching clickability.
     */
    public void setVisibility(int visibility) {
        mVisibility = visibility;
        View view = getView();
        if (view != null) {
            view.setVisibility(visibility);
            view.setClickable(mVisibility == View.VISIBLE);
        }
    }

    public int getVisibility() {
        return mVisibility;
    }
}
