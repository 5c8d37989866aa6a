/*
 * Shows the feed for one category, with a search view, filter and sort pages, and a cart counter.
 * The category id and a restore flag travel in the arguments set by the factories, are read in
 * onCreate and are handed to the view model in onActivityCreated. The binding is inflated in
 * onCreateView and wired in onViewCreated. The cart watcher registered there is tied to this
 * fragment and released in onDestroyView.
 */
package com.gartefen.main.fragment;

import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;
import com.gartefen.main.adapter.SectionsPagerAdapter;
import com.gartefen.main.databinding.FragmentNewFeedBinding;
import com.gartefen.main.util.reactive.OnData;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.viewmodel.NewFeedViewModel;

public class NewFeedFragment extends BaseFragment {

    /**
     * Argument keys written by the factories and read back in onCreate.
     */
    private static final String CATEGORY = "category";
    private static final String RESTORE = "restore";

    private FragmentNewFeedBinding mBinding;
    private int mCategoryId;
    private boolean mRestore;

    public static NewFeedFragment newInstance(int categoryId) {
        NewFeedFragment fragment = new NewFeedFragment();
        Bundle args = new Bundle();
        args.putInt(CATEGORY, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like newInstance but also sets the restore flag. newInstance leaves the flag unset, so
     * onCreate reads false.
     */
    public static NewFeedFragment newInstanceRestore(int categoryId) {
        NewFeedFragment fragment = new NewFeedFragment();
        Bundle args = new Bundle();
        args.putInt(CATEGORY, categoryId);
        args.putBoolean(RESTORE, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the id stays 0 and the restore flag stays false.
        if (getArguments() != null) {
            mCategoryId = getArguments().getInt(CATEGORY);
            mRestore = getArguments().getBoolean(RESTORE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_new_feed, container, false);
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mBinding.recyclerView.setHasFixedSize(true);
        // Two columns per row.
        mBinding.recyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 2));

        mBinding.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expands the app bar first, so the search view opens in view even when the bar is
                // collapsed.
                mBinding.appBarLayout.setExpanded(true);
                mBinding.searchView.open(true);
            }
        });

        // Leaves a 1-pixel gap between pages, filled with the gray resource.
        mBinding.viewPager.setPageMargin(1);
        mBinding.viewPager.setPageMarginDrawable(R.color.gray_disabled);

        mBinding.viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager(), FilterFeedFragment.newInstance(), SortFeedFragment.newInstance()));

        // Watches the cart's total count. Null values never reach the callback, and watch(this)
        // ties the subscription to this fragment.
        new Watcher<Integer>(Path.CART, Path.TOTAL_COUNT)
                .doOnNotNullData(new OnData<Integer>() {
                    @Override
                    public void get(Integer data) {
                        mBinding.cartView.setCount(data);
                    }
                }).watch(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops watchers tied to this fragment, so cart updates stop touching mBinding once its
        // view is gone.
        Reactive.release(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onViewCreated, so mBinding is already set.
        mBinding.setViewModel(NewFeedViewModel.from(getFragmentManager(), mCategoryId, mRestore));
    }
}
