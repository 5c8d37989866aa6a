/*
 * Shows a list of orders split into status tabs, with per-tab counters, search, sorting, an
 * optional payment filter, pull-to-refresh and endless paging. Every change of tab, sort, filter
 * or search goes through refresh, which cancels the running fetch, clears mOrders and has
 * sendOrdersRequest build a new OrdersRequest. onLoadNext later reuses that same request to get
 * the next page. A page returns only order ids, so each id is fetched with its own OrderRequest
 * and the result is appended to mOrders on the main thread. Tab counters come from a separate
 * count request in updateOrderCount, and order status events from the bus update or remove orders
 * in the visible list.
 */
package com.gartefen.main.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SearchView;

import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.activity.OrderActivity;
import com.gartefen.main.adapter.OrdersAdapter;
import com.gartefen.main.eventbus.listener.OnEventMainThreadListener;
import com.gartefen.main.model.OrderCount;
import com.gartefen.main.model.OrderStatus;
import com.gartefen.main.model.request.profile.OrderCountRequest;
import com.gartefen.main.model.request.profile.OrderRequest;
import com.gartefen.main.model.request.profile.OrdersRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.IdResponse;
import com.gartefen.main.model.response.OrderResponse;
import com.gartefen.main.model.response.OrdersResponse;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.OnNextListener;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.library.KeyboardHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.util.server.UiCallback;
import com.gartefen.main.view.EndlessScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.log.Log;

/**
 * Implements the bus, swipe-refresh, paging, search and click callbacks itself so that each of
 * them can route into refresh or sendOrdersRequest; mStatus, mSortType, mShopId and mSearchText
 * together decide what the next request asks for.
 */
public class OrdersFragment extends Fragment implements OnEventMainThreadListener<OrderStatusEvent>,
        SwipeRefreshLayout.OnRefreshListener, OnNextListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener, View.OnClickListener {

    private static final String TAG = OrdersFragment.class.getSimpleName();
    private static final String ARG_SHOP_ID = "shop_id";
    private static final String ARG_PAYMENT_PROVIDER = "payment_provider";
    /**
     * Passed to EndlessScrollListener in onCreateView as the threshold it uses before calling
     * onLoadNext.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    /**
     * Shared with OrdersAdapter by reference, so adds, removes and clears made here change what
     * the list shows once the adapter is notified.
     */
    private List<OrderResponse> mOrders = new ArrayList<>();
    /**
     * Status the list is loaded for; it is set from the selected tab or the payment filter and is
     * compared by tab in onEventMainThread.
     */
    private OrderStatus mStatus = OrderStatus.NEW;
    private OrdersRequest.SortType mSortType = OrdersRequest.SortType.CREATED_DATE_DESC;

    private final LoadHelper mLoadHelper = new LoadHelper();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private OrdersAdapter mAdapter;
    private EndlessScrollListener mEndlessScrollListener;
    /**
     * Holds a completion flag that arrives before mEndlessScrollListener exists; onCreateView
     * reads it and treats null as not completed.
     */
    private AtomicReference<Boolean> mPresetCompleted = new AtomicReference<>();
    /**
     * Current paging request. When it is null, sendOrdersRequest builds a fresh one, and callbacks
     * compare against it to drop responses from a request that has been replaced.
     */
    private OrdersRequest mRequest;
    /**
     * Future of the list request in flight, cancelled by stopRefresh.
     */
    private Future mSetDataFuture;
    private String mShopId;
    private boolean mShopMode;
    /**
     * Stays 0 when there are no arguments and is -1 when newInstance got null; only values above 0
     * show the filter button.
     */
    private int mPaymentProvider;

    /**
     * Time of the last error toast from either helper below, so server-error and no-network toasts
     * share one 1500 ms throttle.
     */
    private long mNoNetworkToastTime;

    protected View listContainer;
    protected RecyclerView recyclerView;
    protected TabLayout tabLayout;
    private SearchView searchView;
    private View cancelSearchTextView;

    /**
     * Submitted search query; null or empty means no search term is added to new requests.
     */
    private String mSearchText;

    public OrdersFragment() {
        Log.d(TAG, "Orders created");
    }

    public static OrdersFragment newInstance() {
        return new OrdersFragment();
    }

    public static OrdersFragment newInstance(String shopId, Integer paymentProvider) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SHOP_ID, shopId);
        // A null provider is stored as -1, which keeps the filter hidden.
        args.putInt(ARG_PAYMENT_PROVIDER, Utils.safe(paymentProvider, -1));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mShopId = getArguments().getString(ARG_SHOP_ID);
            // Shop mode depends on a non-empty id, while the request builders only test mShopId
            // for null.
            mShopMode = !TextUtils.isEmpty(mShopId);
            mPaymentProvider = getArguments().getInt(ARG_PAYMENT_PROVIDER, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orders, container, false);
        listContainer = rootView.findViewById(R.id.fragmentContainer);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        searchView = (SearchView) rootView.findViewById(R.id.searchView);
        cancelSearchTextView = rootView.findViewById(R.id.cancelSearchTextView);
        View searchLayout = rootView.findViewById(R.id.searchLayout);
        ViewHelper.enableTransitionAnimation((ViewGroup) searchLayout);
        cancelSearchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch(v);
            }
        });
        rootView.findViewById(R.id.sortType).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortPopup(v);
            }
        });
        final View filter = rootView.findViewById(R.id.filter);
        // The filter starts visible only when there is a payment provider; onTabSelected later
        // limits it to the new-orders tab.
        if (mPaymentProvider > 0) {
            filter.setVisibility(View.VISIBLE);
            filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFilterPopup(v);
                }
            });
        }
        setupSearchView();
        mSwipeRefreshLayout = ViewHelper.initSwipeRefreshLayout(rootView);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mLoadHelper.init(rootView);
        mLoadHelper.setContent(recyclerView);
        mLoadHelper.setProgress(mSwipeRefreshLayout);
        mLoadHelper.update();
        Toolbar mainToolbar = (Toolbar) rootView.findViewById(R.id.toolbar_main);
        if (mainToolbar != null) {
            // Sellers have the fragment's own toolbar hidden; for other users it is installed as
            // the activity toolbar.
            if (App.getInstance().isSeller()) {
                mainToolbar.setVisibility(View.GONE);
            } else {
                ViewHelper.setToolbar(getActivity(), mainToolbar);
            }
        }

        // Building the tabs is posted so that it runs after the view is attached. It first clears
        // the tabs and the listener so a repeated run does not duplicate them. The listener is
        // attached only after all tabs are added, so adding them does not trigger refresh.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.removeAllTabs();
                tabLayout.setOnTabSelectedListener(null);
                TabLayout.Tab tab;

                // Only the first tab's label depends on shop mode; positions still map to statuses
                // the same way in onTabSelected.
                if (!mShopMode) {
                    tab = tabLayout.newTab().setText(R.string.order_in_process);
                    tabLayout.addTab(tab);
                } else {
                    tab = tabLayout.newTab().setText(R.string.order_new);
                    tabLayout.addTab(tab);
                }

                tab = tabLayout.newTab().setText(R.string.order_confirmed);
                tabLayout.addTab(tab);

                tab = tabLayout.newTab().setText(R.string.order_in_transit);
                tabLayout.addTab(tab);

                tab = tabLayout.newTab().setText(R.string.order_delivered);
                tabLayout.addTab(tab);

                tab = tabLayout.newTab().setText(R.string.order_canceled);
                tabLayout.addTab(tab);

                ViewHelper.setCustomTabView(tabLayout, R.layout.layout_with_counters_tab);
                // counts that came back before the tabs existed had nowhere to show
                updateOrderCount();
                ViewHelper.enableTransitionAnimation(tabLayout);
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Tab positions are zero-based while getStatus takes the position plus
                        // one, so the first tab resolves getStatus(1).
                        final OrderStatus status = OrderStatus.getStatus(tab.getPosition() + 1);
                        mStatus = status;
                        // Switching tabs drops any payment sub-status chosen in the filter,
                        // because mStatus is replaced by the tab's own status.
                        filter.setVisibility(mStatus == OrderStatus.NEW && mPaymentProvider > 0 ? View.VISIBLE : View.GONE);
                        refresh();
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            }
        });
        listContainer = rootView.findViewById(R.id.fragmentContainer);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter gets the same list instance, so refresh and the per-order callbacks only
        // need to notify it.
        mAdapter = new OrdersAdapter(mOrders);
        View headerView = LayoutInflater.from(container.getContext()).inflate(R.layout.recyclerview_header, recyclerView, false);
        mAdapter.setHeader(headerView);

        recyclerView.setAdapter(mAdapter);

        mEndlessScrollListener = new EndlessScrollListener(VISIBLE_THRESHOLD, this);
        // Applies a completion flag that sendOrdersRequest stored while this view did not exist
        // yet.
        mEndlessScrollListener.setCompleted(mPresetCompleted.get() != null && mPresetCompleted.get());
        recyclerView.addOnScrollListener(mEndlessScrollListener);

        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes mOrders directly, and the order is opened with the
                // current shop mode.
                getActivity().startActivity(OrderActivity.buildIntent(getActivity(), mOrders.get(position), mShopMode));
            }
        });

        return rootView;
    }

    /**
     * Each item sets mSortType and refreshes; items are matched by identity because they are added
     * without ids.
     */
    private void showSortPopup(View view) {
        PopupMenu menu = new PopupMenu(view.getContext(), view);
        final MenuItem dateDesc = menu.getMenu().add(R.string.sort_by_date_desc);
        final MenuItem dateAsc = menu.getMenu().add(R.string.sort_by_date_asc);
        final MenuItem messageDesc = menu.getMenu().add(R.string.sort_by_message_date_desc);
        final MenuItem messageAsc = menu.getMenu().add(R.string.sort_by_message_date_asc);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean handled = false;
                if (menuItem == dateDesc) {
                    mSortType = OrdersRequest.SortType.CREATED_DATE_DESC;
                    refresh();
                    handled = true;
                } else if (menuItem == dateAsc) {
                    mSortType = OrdersRequest.SortType.CREATED_DATE_ASC;
                    refresh();
                    handled = true;
                } else if (menuItem == messageDesc) {
                    mSortType = OrdersRequest.SortType.LAST_MESSAGE_DATE_DESC;
                    refresh();
                    handled = true;
                } else if (menuItem == messageAsc) {
                    mSortType = OrdersRequest.SortType.LAST_MESSAGE_DATE_ASC;
                    refresh();
                    handled = true;
                }
                return handled;
            }
        });
        menu.show();
    }

    /**
     * The filter items choose between the NEW status and its payment sub-statuses, and each choice
     * reloads the list through refresh.
     */
    private void showFilterPopup(View view) {
        PopupMenu menu = new PopupMenu(view.getContext(), view);
        final MenuItem all = menu.getMenu().add(R.string.order_all);

        final MenuItem waitForPayment = menu.getMenu().add(R.string.order_pending_payment);
        waitForPayment.setIcon(R.drawable.waiting_14dip);

        final MenuItem paymentCheck = menu.getMenu().add(R.string.order_payment_check);
        paymentCheck.setIcon(R.drawable.check_14dip);

        final MenuItem paid = menu.getMenu().add(R.string.order_paid);
        paid.setIcon(R.drawable.done_14dip);

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean handled = false;
                if (menuItem == all) {
                    mStatus = OrderStatus.NEW;
                    refresh();
                    handled = true;
                } else if (menuItem == waitForPayment) {
                    mStatus = OrderStatus.PENDING;
                    refresh();
                    handled = true;
                } else if (menuItem == paymentCheck) {
                    mStatus = OrderStatus.PAYMENT_CHECK;
                    refresh();
                    handled = true;
                } else if (menuItem == paid) {
                    mStatus = OrderStatus.PAID;
                    refresh();
                    handled = true;
                }
                return handled;
            }
        });
        menu.show();
    }

    /**
     * The fragment itself handles query submit, close and the search-icon click.
     */
    private void setupSearchView() {
        searchView.setOnQueryTextListener(OrdersFragment.this);
        searchView.setOnCloseListener(OrdersFragment.this);
        searchView.setOnSearchClickListener(OrdersFragment.this);
        ViewHelper.setUpSearchView(searchView);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Search runs only on submit; the keyboard is hidden and focus is cleared before the list
        // reloads with the new term.
        KeyboardHelper.hideKeyboard(searchView);
        searchView.clearFocus();
        mSearchText = query;
        refresh();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to SearchView's default handling, so no request is sent
        // per keystroke.
        return false;
    }

    @Override
    public boolean onClose() {
        // Reverses what onClick did when the search opened: the search view shrinks back and the
        // tabs return.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchView
                .getLayoutParams();
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.weight = 0f;
        searchView.setLayoutParams(layoutParams);
        tabLayout.setVisibility(View.VISIBLE);
        cancelSearchTextView.setVisibility(View.GONE);
        // Reloads only when a search term was active, so closing an unused search does not fetch
        // again.
        if (!TextUtils.isEmpty(mSearchText)) {
            mSearchText = null;
            refresh();
        }
        // Returning false keeps SearchView's own close behaviour.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Reached through setOnSearchClickListener; expands the search view to fill the row and
        // hides the tabs.
        if (v.getId() == R.id.searchView) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchView
                    .getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.weight = 1f;
            searchView.setLayoutParams(layoutParams);
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the query and collapses the view; restoring the layout and any refresh happen in
     * onClose.
     */
    public void cancelSearch(View view) {
        searchView.setQuery("", true);
        searchView.setIconified(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers for OrderStatusEvent delivery to onEventMainThread; the matching unregister is
        // in onDetach.
        Bus.instance().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here because refresh uses mAdapter, which exists only after
        // onCreateView.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counters and row bindings are refreshed each time the fragment resumes, without
        // reloading the list.
        updateOrderCount();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void stopRefresh() {
        if (mSetDataFuture != null) {
            // Cancels with interruption allowed; the list callbacks check isCancelled and
            // isRunning before touching the list.
            mSetDataFuture.cancel(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefresh();
    }

    /**
     * Resets the paging state and loads from the first page with the current status, sort, shop
     * and search. mRequest is cleared so sendOrdersRequest builds a new request, and any older
     * callback then fails its mRequest == request check.
     */
    private void refresh() {
        stopRefresh();
        mLoadHelper.setMode(LoadHelper.Mode.LOADING);
        mOrders.clear();
        // The adapter's mode flag is true only while the status is ALL.
        mAdapter.setMode(mStatus == OrderStatus.ALL);
        mAdapter.notifyDataSetChanged();
        if (mEndlessScrollListener != null) {
            mEndlessScrollListener.refresh();
        }

        updateOrderCount();
        mRequest = null;
        sendOrdersRequest();
    }

    private void colorizeTabs() {
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));

        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            final View background = tabStrip.getChildAt(i).findViewById(android.R.id.text1);
            GradientDrawable bgShape = (GradientDrawable) background.getBackground();
            if (bgShape != null) {
                bgShape.setColor(ViewHelper.getColor(OrderStatus.getStatus(i).getColor()));
            }
        }
    }

    private void decolorizeTabs() {
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));

        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            final View background = tabStrip.getChildAt(i).findViewById(android.R.id.text1);
            GradientDrawable bgShape = (GradientDrawable) background.getBackground();
            if (bgShape != null) {
                bgShape.setColor(ViewHelper.getColor(android.R.color.transparent));
            }
        }
    }

    /**
     * The shop variant of the count request is used only when a shop id was given.
     */
    private void updateOrderCount() {
        final OrderCountRequest orderCountRequest;
        if (mShopId == null) {
            orderCountRequest = new OrderCountRequest();
        } else {
            orderCountRequest = new OrderCountRequest(mShopId);
        }

        Corretto.sendAsync(orderCountRequest, new UiCallback<Map<String, OrderCount>>() {

            @Override
            public void onSuccessMainThread(Map<String, OrderCount> response) {
                final Map<Integer, OrderCount> orderCountMap = new HashMap<>();
                // Keys are status codes as strings. They are parsed and regrouped by tab number,
                // which is getTab() plus one, matching tabPosition + 1 below. For example, entries
                // for NEW and PAID both land under NEW's tab key: the second wraps the first
                // through new OrderCount(old, ...), and old is null for the first.
                for (String key : response.keySet()) {
                    int intKey = Integer.parseInt(key);
                    // payment sub-statuses are also summed into the new-orders tab
                    if (intKey == OrderStatus.PAYMENT_CHECK.getCode()
                            || intKey == OrderStatus.PAID.getCode()
                            || intKey == OrderStatus.NEW.getCode()) {
                        OrderCount old = orderCountMap.get(OrderStatus.NEW.getTab() + 1);
                        orderCountMap.put(OrderStatus.NEW.getTab() + 1, new OrderCount(old, response.get(key)));
                    }

                    // SHIPPING and IN_TRANSIT are combined the same way under the in-transit tab.
                    // Any other code except NEW is stored under its own code, so PAYMENT_CHECK and
                    // PAID also keep separate entries.
                    if (intKey == OrderStatus.SHIPPING.getCode()
                            || intKey == OrderStatus.IN_TRANSIT.getCode()) {
                        OrderCount old = orderCountMap.get(OrderStatus.IN_TRANSIT.getTab() + 1);
                        orderCountMap.put(OrderStatus.IN_TRANSIT.getTab() + 1, new OrderCount(old, response.get(key)));
                    } else if (intKey != OrderStatus.NEW.getCode()) { // NEW's own count would undo the sum above
                        orderCountMap.put(intKey, response.get(key));
                    }
                }
                // Tabs with no entry get an empty OrderCount, so their counter and unread mark are
                // reset too. Before the tabs are built, getTabCount is 0 and nothing updates,
                // which is why tab setup calls this method again.
                for (int tabPosition = 0; tabPosition < tabLayout.getTabCount(); tabPosition++) {

                    OrderCount count = orderCountMap.get(tabPosition + 1);
                    if (count == null) {
                        count = new OrderCount();
                    }
                    ViewHelper.updateCounter(tabPosition, count.getCount(), 5, tabLayout);
                    updateTabMark(tabPosition, count);
                }
            }

            // A failed count request leaves the current counters unchanged.
            @Override
            public void onFailureMainThread(ErrorResponse response) {

            }

        });

    }

    /**
     * Tab views sit in the first child of TabLayout; a position with no view is skipped.
     */
    private void updateTabMark(int tabPosition, OrderCount orderCount) {
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        final View tab = tabStrip.getChildAt(tabPosition);
        if (tab != null) {
            final View markView = tab.findViewById(R.id.markView);
            if (orderCount.isUnread()) {
                markView.setVisibility(View.VISIBLE);
            } else {
                markView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds a request only when mRequest is null and otherwise continues the existing one. status
     * captures the status name at send time for the staleness check at the end.
     */
    private void sendOrdersRequest() {
        final OrdersRequest request;
        final String status = mStatus.getName();
        if (mRequest == null) {
            if (mShopId == null) {
                request = new OrdersRequest(mSortType, mStatus.getStatusList());
            } else {
                request = new OrdersRequest(mSortType, mShopId, mStatus.getStatusList());
            }
            request.search(mSearchText);
            mRequest = request;
        } else {
            request = mRequest;
        }

        mSetDataFuture = Corretto.sendAsync(request, new BaseCallback<OrdersResponse>() {
            @Override
            public void onSuccess(OrdersResponse response) {
                checkFutureOrKill();
                // Responses for a request that refresh has since replaced are ignored.
                // request.next() advances the page so that onLoadNext gets the following one.
                if (response != null && mRequest == request) {
                    request.next();
                    // Collects an error from the per-order callbacks, because they cannot return
                    // from this loop themselves.
                    final AtomicReference<LoadHelper.Mode> loadError = new AtomicReference<>();
                    List<IdResponse> ids = response.getOrderList();
                    for (final IdResponse id : ids) {
                        // Stops fetching the remaining ids once this callback reports
                        // cancellation.
                        if (isCancelled()) {
                            return;
                        }
                        send(new OrderRequest(id.getId()), new BaseCallback<OrderResponse>() {
                            @Override
                            public void onSuccess(final OrderResponse response) {
                                if (!isCancelled()) {
                                    mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
                                    // Adding to mOrders is posted to the main thread, where the
                                    // adapter lives. isRunning is checked again there because a
                                    // refresh can happen between the post and the run.
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isRunning()) {
                                                mOrders.add(response);
                                                mAdapter.itemInserted(mOrders.indexOf(response));
                                            }
                                        }
                                    });
                                    // Each fetched order is also saved under its own profile order
                                    // path.
                                    Data.save(response, Path.PROFILE, Path.ORDER, Path.id(response.getOrderId()));
                                }
                            }

                            @Override
                            public void onFailure(ErrorResponse response) {
                                loadError.set(LoadHelper.Mode.SERVER_ERROR);
                                mLoadHelper.setError(response);
                            }

                            @Override
                            public void onNetworkError() {
                                loadError.set(LoadHelper.Mode.NO_NETWORK);
                            }
                        });
                        // Checked after each send; a recorded failure sets the loader mode and
                        // skips the remaining ids and the completion step.
                        if (loadError.get() != null) {
                            mLoadHelper.setMode(loadError.get());
                            return;
                        }
                    }

                    if (!isCancelled()) {
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The completion step applies only if the tab status and the
                                // request are still the ones this page was sent for.
                                if (TextUtils.equals(mStatus.getName(), status)) {
                                    if (!isCancelled() && mRequest == request) {
                                        if (mEndlessScrollListener != null) {
                                            mEndlessScrollListener.setCompleted(true);
                                        } else {
                                            // Without a scroll listener yet, the flag waits in
                                            // mPresetCompleted for onCreateView.
                                            mPresetCompleted.set(true);
                                        }
                                        // After one second, if no next page is loading, the loader
                                        // switches to the empty or content state depending on
                                        // whether mOrders is empty.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!mEndlessScrollListener.isLoading()) {
                                                    mLoadHelper.setMode(mOrders.isEmpty());
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(ErrorResponse response) {
                // A failed page sets the loader state from the error and shows a throttled error
                // toast.
                mLoadHelper.setMode(response);
                showServerErrorToast(response);
            }

            @Override
            public void onNetworkError() {
                // With nothing shown, the whole screen switches to the no-network state. With
                // orders already listed, only a throttled toast appears and the scroll listener is
                // released so that scrolling can request the page again.
                if (mOrders.isEmpty()) {
                    mLoadHelper.setMode(LoadHelper.Mode.NO_NETWORK);
                } else {
                    showNoNetworkToast();
                    if (mEndlessScrollListener != null) {
                        mEndlessScrollListener.setLoading(false);
                    }
                }
            }
        });
    }

    private void showServerErrorToast(ErrorResponse response) {
        // For example, a toast at t=0 blocks both kinds until more than 1500 ms have passed, so
        // one at t=1000 is dropped and one at t=1600 is shown.
        if (System.currentTimeMillis()
                - mNoNetworkToastTime > 1500) {
            mNoNetworkToastTime = System.currentTimeMillis();
            AlertHelper.serverErrorHandle(response);
        }
    }

    private void showNoNetworkToast() {
        if (System.currentTimeMillis()
                - mNoNetworkToastTime > 1500) {
            mNoNetworkToastTime = System.currentTimeMillis();
            AlertHelper.noNetworkToast();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.instance().unregister(this);
    }

    @Override
    public void onEventMainThread(OrderStatusEvent event) {
        int position = -1;
        for (OrderResponse order : mOrders) {
            if (TextUtils.equals(order.getOrderId(), event.getOrderId())) {
                order.setStatus(event.getStatus());
                position = mOrders.indexOf(order);
                if (OrderStatus.getStatus(order.getStatus()).getTab() == mStatus.getTab() || mStatus == OrderStatus.ALL) {
                    position = -1;
                }
                break;
            }
        }
        if (position != -1) {
            mOrders.remove(position);
        }
        // The adapter is notified even when no order matched.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadNext() {
        // Paging does nothing until refresh has created a request.
        if (mRequest != null) {
            mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
            sendOrdersRequest();
        }
    }
}
