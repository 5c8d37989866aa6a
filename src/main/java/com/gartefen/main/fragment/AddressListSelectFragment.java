package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;
import com.gartefen.main.adapter.AddressSelectAdapter;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Reactive;

/**
 * Picks the delivery address of one shop's cart, opened from CartAdapter for a signed-in user.
 * Tapping a row sets it as the cart address through AddressSelectAdapter; the footer adds a new
 * address with AddAddressFragment.
 */
public class AddressListSelectFragment extends Fragment {

    private static final String ARG_SHOP_ID = "shopId";

    private String mShopId;

    public static AddressListSelectFragment newInstance(String shopId) {
        AddressListSelectFragment fragment = new AddressListSelectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP_ID, shopId);
        fragment.setArguments(args);
        return fragment;
    }

    public AddressListSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShopId = getArguments().getString(ARG_SHOP_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_address_list_select, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter registers its profile reader under this fragment; onDestroyView drops it.
        recyclerView.setAdapter(new AddressSelectAdapter(this, mShopId));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Reactive.release(this);
    }
}
