/*
 * Hosts a two-tab wallet screen (balance and transactions) for a shop that arrives as JSON in the
 * fragment arguments. newInstance serializes the shop into the arguments bundle, and onCreate
 * parses it back into mShop. onCreateView then hands that shop to both child fragments, which sit
 * in a pager whose tabs come from the TabLayout. A container in the child fragment manager also
 * holds an optional popup fragment that callers can set, clear or query.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gartefen.main.R;
import com.gartefen.main.activity.SellerSettingsActivity;
import com.gartefen.main.adapter.SectionsPagerAdapter;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.view.NonSwipableViewPager;

public class WalletFragment extends Fragment {
    /**
     * Bundle key under which the shop is stored as a JSON string.
     */
    public static final String ARG_SHOP = "arg_shop";
    
    NonSwipableViewPager viewPager;
    
    TabLayout tabLayout;
    
    ImageView menu;
    private ShopResponse mShop;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    
    public static Fragment newInstance(ShopResponse shop) {
        return newInstance(Json.toJson(shop));
    }
    
    /**
     * Takes JSON that is already serialized, which onCreate must be able to parse back into a
     * ShopResponse with Json.fromJson.
     */
    public static Fragment newInstance(String json) {
        WalletFragment fragment = new WalletFragment();
        
        Bundle args = new Bundle();
        args.putString(ARG_SHOP, json);
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without arguments mShop stays null, and both tab fragments then receive that null.
        if (getArguments() != null) {
            mShop = Json.fromJson(getArguments().getString(ARG_SHOP), ShopResponse.class);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        viewPager = (NonSwipableViewPager) rootView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager()
                , new SectionsPagerAdapter.FragmentWrapper(getString(R.string.balance), false, BalanceFragment.newInstance(mShop))
                , new SectionsPagerAdapter.FragmentWrapper(getString(R.string.transactions), false, TransactionListFragment.newInstance(mShop))
        );
        
        viewPager.setAdapter(mSectionsPagerAdapter);
        // There are only two pages, so a limit of 2 keeps both tab fragments alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        ViewHelper.setCustomTabView(tabLayout, R.layout.layout_with_counters_tab);
        
        menu = (ImageView) rootView.findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(SellerSettingsActivity.buildIntent(getActivity()));
            }
        });
        
        return rootView;
    }
    
    /**
     * Refreshes only the visible tab by casting the adapter item at the current pager index to
     * RefreshableFragment. Any exception is ignored, such as a failed cast or a pager that has not
     * been created yet.
     */
    private void refresh() {
        try {
            int currentItem = viewPager.getCurrentItem();
            RefreshableFragment item = (RefreshableFragment) mSectionsPagerAdapter.getItem(currentItem);
            item.onRefresh();
        } catch (Exception ignore) {
        }
    }
    
    /**
     * A non-null fragment replaces whatever is in the popup container, and null removes the
     * current popup if there is one. Commits allow state loss, so this can run after the host's
     * state has been saved.
     */
    public void setPopupFragment(Fragment fragment) {
        if (fragment != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.popupContainer, fragment)
                    .commitAllowingStateLoss();
        } else {
            Fragment curFragment = getChildFragmentManager().findFragmentById(R.id.popupContainer);
            if (curFragment != null) {
                getChildFragmentManager()
                        .beginTransaction()
                        .remove(curFragment)
                        .commitAllowingStateLoss();
            }
        }
    }
    
    /**
     * Returns whatever currently occupies the popup container, or null when it is empty.
     */
    public Fragment getPopupFragment() {
        Fragment curFragment = getChildFragmentManager().findFragmentById(R.id.popupContainer);
        return curFragment;
    }
}
