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
import com.gartefen.main.adapter.AddressAdapter;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Reactive;

/**
 * The profile's delivery addresses, opened from ProfileFragment. AddressAdapter lists them from
 * the cached profile, deletes them and opens AddAddressFragment in the same container to add or
 * edit one.
 */
public class AddressListFragment extends Fragment {

    public static AddressListFragment newInstance() {
        return new AddressListFragment();
    }

    public AddressListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_address_list, container, false);

        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter registers its profile watcher under this fragment; onDestroyView drops it.
        recyclerView.setAdapter(new AddressAdapter(this));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Reactive.release(this);
    }
}
