/*
 * Shows the details of one wallet transaction, passed in as JSON in the arguments. Once the view
 * is built the screen enters LOADING and loadUi runs. A withdrawal is shown straight away with no
 * order. Any other transaction fetches its order by the transaction's ref id, shows that order's
 * number, and lets the order row open OrderActivity. Results come back through UiCallback's
 * MainThread handlers, which write views directly, and pull-to-refresh repeats the same load in
 * the UPDATING state.
 */
package com.gartefen.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.gartefen.main.R;
import com.gartefen.main.activity.OrderActivity;
import com.gartefen.main.model.request.profile.OrderRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.model.response.TransactionResponse;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.Json;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.RegularTextView;

public class TransactionFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Key under which newInstance stores the transaction JSON and onCreate reads it back.
     */
    private static final String ARG_TRANSACTION = "transaction";

    /**
     * Null until an order loads, and it stays null for withdrawals or when the order request
     * fails; both the row click and the order text check for it.
     */
    private OrderResponse mOrder;
    /**
     * Decoded from the arguments in onCreate; fillFields skips filling when it is null.
     */
    private TransactionResponse mTransaction;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private final LoadHelper mLoadHelper = new LoadHelper();

    private LinearLayout transactionDetails;
    private RegularTextView typeTextView;
    private RegularTextView dateTimeTextView;
    private LinearLayout idCell;
    private RegularTextView idNumberTextView;
    private LinearLayout orderCell;
    private RegularTextView orderTextView;
    private RegularTextView amountTextView;
    private LinearLayout accountCell;
    private RegularTextView accountTextView;
    private LinearLayout statusCell;
    private RegularTextView statusTextView;

    /**
     * Turns the transaction into a JSON string so it fits in the Bundle; onCreate decodes it with
     * the same Json helper.
     */
    public static Fragment newInstance(TransactionResponse transaction) {
        TransactionFragment fragment = new TransactionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TRANSACTION, Json.toJson(transaction));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTransaction = Json.fromJson(getArguments().getString(ARG_TRANSACTION), TransactionResponse.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transaction, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar mainToolbar = (Toolbar) view.findViewById(R.id.toolbar_main);
        ViewHelper.setToolbar(getActivity(), mainToolbar);

        transactionDetails = (LinearLayout) view.findViewById(R.id.transactionDetails);
        typeTextView = (RegularTextView) view.findViewById(R.id.typeTextView);
        dateTimeTextView = (RegularTextView) view.findViewById(R.id.dateTimeTextView);
        idCell = (LinearLayout) view.findViewById(R.id.idCell);
        idNumberTextView = (RegularTextView) view.findViewById(R.id.idNumberTextView);
        orderCell = (LinearLayout) view.findViewById(R.id.orderCell);
        orderTextView = (RegularTextView) view.findViewById(R.id.orderTextView);
        amountTextView = (RegularTextView) view.findViewById(R.id.amountTextView);
        accountCell = (LinearLayout) view.findViewById(R.id.accountCell);
        accountTextView = (RegularTextView) view.findViewById(R.id.accountTextView);
        statusCell = (LinearLayout) view.findViewById(R.id.statusCell);
        statusTextView = (RegularTextView) view.findViewById(R.id.statusTextView);
        // A tap before the order has loaded, or on a withdrawal, does nothing because mOrder is
        // null.
        orderCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOrder != null) {
                    getActivity().startActivity(OrderActivity.buildIntent(getActivity(), mOrder, true));
                }
            }
        });

        mSwipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(view);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mLoadHelper.init(view);
        mLoadHelper.setContent(transactionDetails);
        mLoadHelper.setProgress(mSwipeRefreshLayout);
        mLoadHelper.update();
        // Set only after init, setContent, setProgress and update, so LoadHelper is already wired
        // to its views.
        mLoadHelper.setMode(LoadHelper.Mode.LOADING);

        loadUi();
    }

    private void loadUi() {
        // A withdrawal has no order to fetch, so setView(null) shows it at once.
        if (mTransaction.isWithdraw()) {
            setView(null);
        } else {
            // For every other type, the transaction's ref id is sent as the order id.
            Corretto.sendAsync(new OrderRequest(mTransaction.getRefId()), new UiCallback() {
                @Override
                public void onSuccessMainThread(Object response) {
                    setView((OrderResponse) response);
                }

                @Override
                public void onFailureMainThread(ErrorResponse response) {
                    // A server failure still shows the transaction, only without an order number.
                    setView(null);
                }

                @Override
                public void onNetworkErrorMainThread() {
                    // Only a network error keeps the details hidden, in NO_NETWORK.
                    mLoadHelper.setMode(LoadHelper.Mode.NO_NETWORK);
                }
            });
        }
    }

    private void setView(OrderResponse orderResponse) {
        // The order is stored before fillFields so that the order text and the click listener both
        // see it.
        mOrder = orderResponse;
        mLoadHelper.setMode(LoadHelper.Mode.RESULTS_LOADED);
        fillFields();
    }

    private void fillFields() {
        if (mTransaction != null) {
            typeTextView.setText(mTransaction.getTypeName());
            dateTimeTextView.setText(mTransaction.getFormattedDate());

            // A withdrawal shows the id and account rows and hides the order and status rows; any
            // other type does the reverse.
            ViewHelper.setVisible(mTransaction.isWithdraw() ? View.GONE : View.VISIBLE, orderCell, statusCell);
            ViewHelper.setVisible(mTransaction.isWithdraw() ? View.VISIBLE : View.GONE, idCell, accountCell);

            // Every text is set whether or not its row is visible; hidden rows simply keep their
            // text.
            idNumberTextView.setText(mTransaction.getRefId());
            ViewHelper.setAmount(amountTextView, mTransaction.getAmount(), true, true, false);
            accountTextView.setText(mTransaction.getWithdrawDetails().getSummary());
            // Without an order the order text is blank.
            orderTextView.setText(mOrder != null ? mOrder.getOrderNum() : "");

        }
    }

    @Override
    public void onRefresh() {
        // A refresh reruns loadUi, so the order, if there is one, is fetched again.
        mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
        loadUi();
    }
}
