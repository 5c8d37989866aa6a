/*
 * Shows the wallet's transaction list with pull-to-refresh, plus a child container that can hold a
 * popup fragment. Once the view is built, LoadHelper is wired to the list and the refresh layout
 * and given an empty-list message and icon. It is then set to LOADING, and loadTransactionList
 * fetches the list and applies it through UiCallback's main-thread handlers. Tapping a row opens
 * TransactionActivity for that transaction, while setPopupFragment and getPopupFragment manage
 * whatever fragment sits in the popup container.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.TransactionActivity;
import com.gartefen.main.adapter.TransactionAdapter;
import com.gartefen.main.model.request.wallet.TransactionListRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.model.response.TransactionResponse;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;

import java.util.List;

public class TransactionListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Public, so callers that already hold shop JSON can use the string factory under the same
     * key.
     */
    public static final String ARG_SHOP = "arg_shop";

    /**
     * Decoded from the arguments in onCreate; stays null when no arguments were set.
     */
    private ShopResponse mShop;

    private RecyclerView recyclerView;
    private TransactionAdapter mAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private final LoadHelper mLoadHelper = new LoadHelper();

    /**
     * Serialises the shop and delegates to the string factory, so both factories store the same
     * JSON under ARG_SHOP.
     */
    public static Fragment newInstance(ShopResponse shop) {
        return newInstance(Json.toJson(shop));
    }

    public static Fragment newInstance(String json) {
        TransactionListFragment fragment = new TransactionListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP, json);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShop = Json.fromJson(getArguments().getString(ARG_SHOP), ShopResponse.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transactions, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new TransactionAdapter();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When getItemAt gives null for the tapped position, nothing opens and the adapter
                // is told to redraw instead.
                TransactionResponse transaction = mAdapter.getItemAt(position);
                if (transaction != null) {
                    getActivity().startActivity(TransactionActivity.buildIntent(getActivity(), transaction));
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mSwipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(view);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mLoadHelper.init(view);
        mLoadHelper.setContent(recyclerView);
        mLoadHelper.setProgress(mSwipeRefreshLayout);
        // Text and icon for the placeholder shown when the list is empty.
        mLoadHelper.setEmptyPlaceholder(
                App.getInstance().getString(R.string.empty_transaction_list),
                R.drawable.wallet_black
        );
        mLoadHelper.update();
        mLoadHelper.setMode(LoadHelper.Mode.LOADING);

        loadTransactionList();
    }

    private void loadTransactionList() {
        Corretto.sendAsync(new TransactionListRequest(), new UiCallback<List<TransactionResponse>>() {
            @Override
            public void onSuccessMainThread(List<TransactionResponse> response) {
                // A null body is treated as a server error, while an empty list goes to setView
                // and shows the empty state.
                if (response != null) {
                    setView(response);
                } else {
                    mLoadHelper.setMode(LoadHelper.Mode.SERVER_ERROR);
                }
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                mLoadHelper.setMode(response);
            }
        });
    }

    private void setView(List<TransactionResponse> response) {
        // The mode is set from the size before the adapter gets the items; a size of 0 passes
        // true.
        mLoadHelper.setMode(response.size() == 0);
        mAdapter.update(response);
    }

    /**
     * A non-null fragment replaces whatever is in popupContainer, and null removes the current one
     * if there is one. commitAllowingStateLoss lets the change go through even after state is
     * saved, at the cost of it possibly being lost on restore.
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
        // Whichever fragment is in the popup container, or null when it is empty.
        Fragment curFragment = getChildFragmentManager().findFragmentById(R.id.popupContainer);
        return curFragment;
    }

    @Override
    public void onRefresh() {
        // A refresh reloads in UPDATING mode rather than LOADING.
        mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
        loadTransactionList();
    }
}
