/*
 * Shows a seller's products for one shop as four swipeable tabs: active, hidden, rejected and on
 * moderation. Each tab is a ShopProductsFragment built from the shop, which arrives as JSON in the
 * fragment arguments. The tab badges are filled first from that shop, then refreshed from a
 * ShopRequest on every resume. A search view can expand over the tabs and place a
 * SearchCategoryFragment popup in a child container. Submitting a query or picking a category
 * hides the popup and refreshes the current tab, while closing the search restores the layout and
 * refreshes again. A toggle switches the stored product view type and tells each tab to update.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.EditProductActivity;
import com.gartefen.main.adapter.SectionsPagerAdapter;
import com.gartefen.main.model.request.shop.ShopRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.storage.CommonStorage;
import com.gartefen.main.storage.FilterStorage;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.NonSwipableViewPager;

/**
 * onFilterComplete is implemented as a no-op.
 */
public class ProductManageFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener, Filter.FilterListener, SearchCategoryFragment.OnCategorySelectedListener {

    /**
     * Argument key whose value is the shop serialized as a JSON string.
     */
    public static final String ARG_SHOP = "arg_shop";

    /**
     * Tab positions; these must follow the order of the wrappers passed to SectionsPagerAdapter in
     * onCreateView.
     */
    private static final int TAB_ACTIVE = 0;
    private static final int TAB_HIDDEN = 1;
    private static final int TAB_REJECTED = 2;
    private static final int TAB_ON_REVIEW = 3;

    @BindView(R.id.viewPager)
    NonSwipableViewPager viewPager;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.cancelSearchTextView)
    View cancelSearchTextView;
    @BindView(R.id.switchProductViewImageView)
    ImageView switchProductViewImageView;
    @BindView(R.id.addProductImageView)
    ImageView addProductImageView;
    @BindView(R.id.searchView)
    SearchView searchView;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Decoded in onCreate and stays null when no arguments were set; updateProductCount and
     * updateCounters then do nothing.
     */
    private ShopResponse mShop;

    /**
     * Serializes the shop to JSON and delegates, so the shop travels through the arguments Bundle
     * as a string.
     */
    public static Fragment newInstance(ShopResponse shop) {
        return newInstance(Json.toJson(shop));
    }

    public static Fragment newInstance(String shop) {
        ProductManageFragment fragment = new ProductManageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP, shop);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Parsed here so that mShop exists before onCreateView builds the tab fragments from
            // it.
            mShop = Json.fromJson(getArguments().getString(ARG_SHOP), ShopResponse.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_product_manage, container, false);
        ButterKnife.bind(this, rootView);
        cancelSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelSearch(view);
            }
        });
        switchProductViewImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSwitchProductView(view);
            }
        });
        // Wrapper order sets the tab positions: ACTIVE 0, HIDDEN 1, REJECTED 2, MODERATION 3,
        // matching the TAB_ constants used for the counters.
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getChildFragmentManager(),
                new SectionsPagerAdapter.FragmentWrapper(App.getInstance().getString(R.string.active), false, ShopProductsFragment.newInstance(ShopProductsFragment.FeedType.ACTIVE, mShop)),
                new SectionsPagerAdapter.FragmentWrapper(App.getInstance().getString(R.string.inactive), false, ShopProductsFragment.newInstance(ShopProductsFragment.FeedType.HIDDEN, mShop)),
                new SectionsPagerAdapter.FragmentWrapper(App.getInstance().getString(R.string.rejected), false, ShopProductsFragment.newInstance(ShopProductsFragment.FeedType.REJECTED, mShop)),
                new SectionsPagerAdapter.FragmentWrapper(App.getInstance().getString(R.string.moderation), false, ShopProductsFragment.newInstance(ShopProductsFragment.FeedType.MODERATION, mShop)));
        viewPager.setAdapter(mSectionsPagerAdapter);
        viewPager.setSwipeEnabled(true);
        // With four pages and a limit of 3, every page stays within the limit of any selected
        // page. For example, from page 0 the pages 1, 2 and 3 are all kept alongside it.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        // Swaps in tab views that have counters, before any counter is written into them.
        ViewHelper.setCustomTabView(tabLayout, R.layout.layout_with_counters_tab);
        // Posted so that the first counter fill, taken from the argument shop, runs after this
        // method returns. onResume later replaces it with server data.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                updateCounters(mShop);
            }
        });
        setupSearchView();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Search stays enabled only on positions 0 and 1 (active and hidden) and is
                // disabled on the rejected and moderation tabs.
                searchView.setEnabled(position <= 1);
            }
        });
        updateProductViewSwitcher();
        addProductImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(EditProductActivity.buildIntent(getActivity(), mShop.getId()));
            }
        });
        return rootView;
    }

    /**
     * Fetches a fresh shop and rewrites the counters on the main thread. Failures and network
     * errors are ignored, so the previous badge values stay visible.
     */
    public void updateProductCount() {
        if (mShop != null) {
            Corretto.send(new ShopRequest(mShop.getId()), new UiCallback<ShopResponse>() {
                @Override
                public void onSuccessMainThread(ShopResponse response) {
                    updateCounters(response);
                }

                @Override
                public void onFailureMainThread(ErrorResponse reason) {
                }

                @Override
                public void onNetworkErrorMainThread() {
                }
            });
        }
    }

    /**
     * Null shops are skipped, and any exception while updating a badge is swallowed, so one bad
     * tab view does not crash the screen.
     */
    private void updateCounters(ShopResponse shop) {
        if (shop != null) {
            try {
                ViewHelper.updateCounter(TAB_ACTIVE, shop.getActiveAdvCount(), 5, tabLayout);
                ViewHelper.updateCounter(TAB_HIDDEN, shop.getHiddenAdvCount(), 5, tabLayout);
                ViewHelper.updateCounter(TAB_REJECTED, shop.getRejectedAdvCount(), 5, tabLayout);
                ViewHelper.updateCounter(TAB_ON_REVIEW, shop.getOnReviewAdvCount(), 5, tabLayout);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears any leftover category filter, registers this search view as the shop query source in
     * FilterStorage and wires this fragment as its listener. Gaining focus shows the popup, and
     * losing focus hides the keyboard.
     */
    private void setupSearchView() {
        FilterStorage.clearCategoryId();
        FilterStorage.setShopSearchQuerySource(searchView);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnSearchClickListener(this);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        ((SearchCategoryFragment) getPopupFragment()).setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                    }
                } else {
                    KeyboardHelper.hideKeyboard(getActivity());
                }
            }
        });
        ViewHelper.setUpSearchView(searchView);
    }

    /**
     * The icon reflects the view type saved in CommonStorage, so it matches after a restart.
     */
    private void updateProductViewSwitcher() {
        switchProductViewImageView.setImageResource(CommonStorage.getSellerProductViewType().getIconRes());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counters are reloaded every time the screen returns to the foreground.
        updateProductCount();
    }

    @Override
    public void onClick(View v) {
        // Reached when the search icon is clicked. The search view grows to fill the row, the tabs
        // and the add button are hidden and the category popup is shown; onClose reverses every
        // one of these steps.
        if (v.getId() == R.id.searchView) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.weight = 1;
            searchView.setLayoutParams(layoutParams);
            tabLayout.setVisibility(View.GONE);
            addProductImageView.setVisibility(View.GONE);
            showSearchCategories();
        }
    }


    /**
     * Flips the persisted view type, refreshes the icon, then asks each tab that is a
     * ShopProductsFragment to redraw in the new type.
     */
    public void onSwitchProductView(View view) {
        CommonStorage.switchSellerProductViewType();
        updateProductViewSwitcher();
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            if (mSectionsPagerAdapter.getItem(i) instanceof ShopProductsFragment) {
                ShopProductsFragment item = (ShopProductsFragment) mSectionsPagerAdapter.getItem(i);
                item.updateViewType();
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Hiding the popup goes through a cast on a possibly empty container. A null or different
        // fragment throws, which is caught here.
        try {
            ((SearchCategoryFragment) getPopupFragment()).setVisibility(View.GONE);
        } catch (Exception e) {
        }
        KeyboardHelper.hideKeyboard(searchView);
        refresh();
        searchView.clearFocus();
        return true;
    }

    /**
     * Only the visible tab reloads. A non-RefreshableFragment page or any error during the refresh
     * is ignored.
     */
    private void refresh() {
        try {
            int currentItem = viewPager.getCurrentItem();
            RefreshableFragment item = (RefreshableFragment) mSectionsPagerAdapter.getItem(currentItem);
            item.onRefresh();
        } catch (Exception e) {
            //ignore if any exceptions
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default handling; results are reloaded
        // only on submit or category selection.
        return false;
    }

    /**
     * Clears the category filter and the query text, then collapses the search view to its icon.
     */
    public void cancelSearch(View view) {
        FilterStorage.clearCategoryId();
        searchView.setQuery("", true);
        searchView.setIconified(true);
    }

    @Override
    public boolean onClose() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.weight = 0;
        searchView.setLayoutParams(layoutParams);
        tabLayout.setVisibility(View.VISIBLE);
        addProductImageView.setVisibility(View.VISIBLE);
        cancelSearchTextView.setVisibility(View.GONE);
        FilterStorage.clearCategoryId();
        hideSearchCategories();
        refresh();
        return false;
    }

    public void showSearchCategories() {
        setPopupFragment(new SearchCategoryFragment());
    }

    public void hideSearchCategories() {
        setPopupFragment(null);
    }

    @Override
    public void onCategorySelected(String categoryName) {
        try {
            ((SearchCategoryFragment) getPopupFragment()).setVisibility(View.GONE);
        } catch (Exception e) {
        }
        KeyboardHelper.hideKeyboard(searchView);
        refresh();
        searchView.clearFocus();
    }

    /**
     * A non-null fragment replaces whatever is in popupContainer. Null removes the current one,
     * and does nothing if the container is empty. commitAllowingStateLoss avoids an exception if
     * the state has already been saved.
     */
    public void setPopupFragment(Fragment fragment) {
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.popupContainer, fragment).commitAllowingStateLoss();
        } else {
            Fragment curFragment = getChildFragmentManager().findFragmentById(R.id.popupContainer);
            if (curFragment != null) {
                getChildFragmentManager().beginTransaction().remove(curFragment).commitAllowingStateLoss();
            }
        }
    }

    public Fragment getPopupFragment() {
        return getChildFragmentManager().findFragmentById(R.id.popupContainer);
    }

    @Override
    public void onFilterComplete(int i) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases whatever Reactive holds for this fragment once the fragment detaches.
        Reactive.release(this);
    }

}
