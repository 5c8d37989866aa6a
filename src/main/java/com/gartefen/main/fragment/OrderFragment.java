/*
 * Shows one order, chosen by the id given to newInstance, in a swipe-refreshable list. One watcher
 * maps the sync state of the order's path to the load helper's mode. A read watcher takes each
 * order response and rebuilds the adapter from a clone of it. Swipe refresh resets the current
 * adapter and requests the order path again, and the watchers, owned by this fragment, are
 * released in onDestroyView and onDetach.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartefen.main.R;
import com.gartefen.main.adapter.OrderAdapter;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Watcher;

import xyz.truenight.latte.Latte;

public class OrderFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = OrderFragment.class.getSimpleName();

    private static final String ARG_ORDER_ID = "orderId";
    private static final String ARG_SHOP_MODE = "shopMode";

    private String mOrderId;
    private boolean mShopMode;

    RecyclerView recyclerView;
    private OrderAdapter mAdapter;
    private final LoadHelper mLoadHelper = new LoadHelper();
    private OrderResponse mResponse;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment OrderFragment.
     */
    public static Fragment newInstance(String orderId, boolean shopMode) {
        OrderFragment fragment = new OrderFragment();
        Bundle args = new Bundle();
        // Values go through the arguments bundle so they are still there when the system
        // re-creates the fragment.
        args.putString(ARG_ORDER_ID, orderId);
        args.putBoolean(ARG_SHOP_MODE, shopMode);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, mOrderId stays null and mShopMode stays false.
            mOrderId = getArguments().getString(ARG_ORDER_ID);
            mShopMode = getArguments().getBoolean(ARG_SHOP_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        SwipeRefreshLayout swipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        swipeRefreshLayout.setOnRefreshListener(this);

        // init, setContent and setProgress all run before update and before any watcher can call
        // setMode, so the helper has its views in place when the mode changes.
        mLoadHelper.init(rootView);
        mLoadHelper.setContent(recyclerView);
        mLoadHelper.setProgress(swipeRefreshLayout);

        mLoadHelper.update();


        // Sync state of this order's path, with the SYNC suffix, drives the load mode; the order
        // data itself goes through the read watcher below.
        Reactive.watch(this, new Watcher<Object>(Path.PROFILE, Path.ORDER, Path.id(mOrderId), Path.SYNC) {
            @Override
            public void onDataChanged(@Nullable Object data) {
                mLoadHelper.setMode(data);
            }
        });

        Reactive.read(this, new Watcher<OrderResponse>(Path.PROFILE, Path.ORDER, Path.id(mOrderId)) {
            @Override
            public void onData(@NonNull OrderResponse data) {
                updateOrderInfo(data);
            }
        });

        return rootView;
    }

    @Override
    public void onRefresh() {
        // mAdapter stays null until the first order response arrives, so the reset is skipped
        // before then.
        if (mAdapter != null) {
            mAdapter.onRefresh();
        }
        Reactive.request(Path.PROFILE, Path.ORDER, Path.id(mOrderId));
    }

    private void updateOrderInfo(OrderResponse response) {
        mResponse = response;
        // mResponse keeps the response as received while the adapter is built from a Latte clone;
        // a null response shows the server-error state instead.
        if (mResponse != null) {
            initUi(Latte.clone(mResponse));
            mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
        } else {
            mLoadHelper.setMode(LoadHelper.Mode.SERVER_ERROR);
        }
    }

    private void initUi(OrderResponse order) {
        // Each update builds a new adapter and swaps it in, replacing the earlier one along with
        // its state.
        mAdapter = new OrderAdapter(order, mShopMode, this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Reactive.release(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Watchers registered with this fragment are released when the view is destroyed and
        // again on detach.
        Reactive.release(this);
    }
}
