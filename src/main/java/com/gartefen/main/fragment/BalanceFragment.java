/*
 * Shows the user's wallet figures (withdrawable, deposit, awaiting, in verification, paid), with
 * pull-to-refresh, a withdraw button and a child container for popups. A shop object travels as
 * JSON in the fragment arguments and is parsed in onCreate. onViewCreated binds the views, hands
 * content and progress views to a LoadHelper, sets it to LOADING and requests the wallet. The
 * request callbacks either fill the five amounts and switch to RESULTS_LOADED, or set an error or
 * no-network mode. onRefresh switches to UPDATING and repeats the same request.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartefen.main.R;
import com.gartefen.main.activity.WithdrawActivity;
import com.gartefen.main.model.request.wallet.WalletRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.model.response.WalletResponse;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RegularButton;
import com.gartefen.main.view.RegularTextView;

public class BalanceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key under which newInstance stores the shop JSON.
     */
    public static final String ARG_SHOP = "arg_shop";

    /**
     * One LoadHelper per fragment; the request callbacks and onRefresh set its mode.
     */
    private final LoadHelper mLoadHelper = new LoadHelper();
    private ShopResponse mShop;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private LinearLayout balanceDetails;
    private RegularButton withdrawButton;

    private RegularTextView availableWithdrawnCount, depositCount, awaitingPaymentCount, paymentVerificationCount, paidCount;

    public static Fragment newInstance(ShopResponse shop) {
        // The shop is serialised to JSON so it fits in the Bundle and is restored with the
        // arguments when the fragment is recreated.
        return newInstance(Json.toJson(shop));
    }

    public static Fragment newInstance(String json) {
        BalanceFragment fragment = new BalanceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP, json);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this empty constructor, so data must come through
     * newInstance arguments.
     */
    public BalanceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mShop stays null.
            mShop = Json.fromJson(getArguments().getString(ARG_SHOP), ShopResponse.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_balance, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        balanceDetails = (LinearLayout) view.findViewById(R.id.balanceDetails);
        withdrawButton = (RegularButton) view.findViewById(R.id.withdrawButton);
        mSwipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(view);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(WithdrawActivity.buildIntent(getActivity()));
            }
        });
        availableWithdrawnCount = (RegularTextView) view.findViewById(R.id.availableWithdrawnCount);
        depositCount = (RegularTextView) view.findViewById(R.id.depositCount);
        awaitingPaymentCount = (RegularTextView) view.findViewById(R.id.awaitingPaymentCount);
        paymentVerificationCount = (RegularTextView) view.findViewById(R.id.paymentVerificationCount);
        paidCount = (RegularTextView) view.findViewById(R.id.paidCount);

        // The helper is given the root view and then its content and progress views before update,
        // and LOADING is set before the request starts.
        mLoadHelper.init(view);
        mLoadHelper.setContent(balanceDetails);
        mLoadHelper.setProgress(mSwipeRefreshLayout);
        mLoadHelper.update();
        mLoadHelper.setMode(LoadHelper.Mode.LOADING);

        loadBalance();
    }

    private void loadBalance() {
        Corretto.sendAsync(new WalletRequest(), new UiCallback() {
            @Override
            public void onSuccessMainThread(Object response) {
                // Casting null is legal in Java, so a null response reaches the else branch and
                // shows SERVER_ERROR.
                WalletResponse walletResponse = (WalletResponse) response;
                if(response != null){
                    setView(walletResponse);
                } else {
                    mLoadHelper.setMode(LoadHelper.Mode.SERVER_ERROR);
                }
            }

            @Override
            public void onFailureMainThread(ErrorResponse response) {
                // The error response is passed whole, so the helper picks the mode from it.
                mLoadHelper.setMode(response);
            }

            @Override
            public void onNetworkErrorMainThread() {
                mLoadHelper.setMode(LoadHelper.Mode.NO_NETWORK);
            }
        });
    }

    private void setView(WalletResponse response) {
        // The lines below dereference getBalance() and getPaymentInformation() with no checks, so
        // fixNulls runs first.
        response.fixNulls();
        mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
        ViewHelper.setAmount(availableWithdrawnCount, response.getBalance().getWithdraw(), true);
        ViewHelper.setAmount(depositCount, response.getBalance().getDeposit(), true);
        ViewHelper.setAmount(awaitingPaymentCount, response.getPaymentInformation().getAwaiting(), true);
        ViewHelper.setAmount(paymentVerificationCount, response.getPaymentInformation().getVerification(), true);
        ViewHelper.setAmount(paidCount, response.getPaymentInformation().getPaid(), true);
    }

    // Popup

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

    /**
     * Returns the fragment in the popup container, or null when none is shown.
     */
    public Fragment getPopupFragment() {
        Fragment curFragment = getChildFragmentManager().findFragmentById(R.id.popupContainer);
        return curFragment;
    }

    @Override
    public void onRefresh() {
        // Marks a refresh instead of a first load; the same callbacks in loadBalance then set the
        // final mode.
        mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
        loadBalance();
    }
}
