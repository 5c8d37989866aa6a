/*
 * Shows a paged feed of product cards in a RecyclerView, with pull-to-refresh and endless
 * scrolling, as a base for concrete feed fragments. A FeedRequest is sent asynchronously through
 * Corretto. Its response becomes a list of ProductId values, and each id is then fetched as a
 * separate product card request, cached, turned into a ProductCard and added to mFeedList, which
 * the FeedAdapter displays. refresh and quietRefresh cancel the stored future, reset the request
 * and start again. onLoadNext asks for the next page when the scroll listener fires. Requests go
 * out only while mActive is true, which visibility changes, onResume and onPause switch, and
 * setView must run before the header methods because they use mAdapter without a null check.
 */
package com.gartefen.main.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.activity.ProductActivity;
import com.gartefen.main.adapter.FeedAdapter;
import com.gartefen.main.binding.RecyclerViewBinding;
import com.gartefen.main.eventbus.event.ProductDeleted;
import com.gartefen.main.eventbus.event.ProductUpdated;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.model.ProductId;
import com.gartefen.main.model.ValeraProductId;
import com.gartefen.main.model.request.feed.FeedRequest;
import com.gartefen.main.model.request.product.ProductCardRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.FeedResponse;
import com.gartefen.main.model.response.ProductSkuFullResponse;
import com.gartefen.main.util.Bus;
import com.gartefen.main.util.OnNextListener;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Callback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.view.EndlessScrollListener;
import com.gartefen.main.view.OnRecyclerItemClickListener;
import com.gartefen.main.view.SwipeRefreshTopLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import xyz.truenight.utils.log.Log;

/**
 * Also serves as the pull-to-refresh listener, the next-page listener for EndlessScrollListener
 * and the app bar offset listener, registered in setView and onResume.
 */
public abstract class RefreshableFragment extends BaseFragment
        implements PlaceholderFragment, SwipeRefreshLayout.OnRefreshListener, OnNextListener,
        AppBarLayout.OnOffsetChangedListener {

    /**
     * Layout type values read in setView; TYPE_GRID selects a two-column GridLayoutManager and any
     * other value a LinearLayoutManager.
     */
    public static final int TYPE_LINEAR = 1;
    public static final int TYPE_GRID = 2;
    private static final String TAG = RefreshableFragment.class.getSimpleName();
    /**
     * Passed to EndlessScrollListener as its visible threshold.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    /**
     * Gates sendRequest: while false, requests are dropped rather than queued.
     */
    protected boolean mActive;
    /**
     * Vector shared by the adapter and the response callbacks; the adapter is built over this same
     * list instance, so it is cleared and refilled but never replaced.
     */
    protected List<ProductCard> mFeedList = new Vector<>();
    protected FeedAdapter mAdapter;
    protected FeedRequest mRequest;
    protected Location mLocation;
    protected TextView mNeedAuthTextView;
    protected SwipeRefreshTopLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    protected final LoadHelper mLoadHelper = new LoadHelper();
    /**
     * Set true when a load starts and false once handleResponse has processed the response, before
     * its main-thread part runs.
     */
    protected boolean mRefreshing;
    private int mCustomLayout;
    private EndlessScrollListener mEndlessScrollListener;
    /**
     * When false, onLoadNext only marks loading as completed instead of requesting another page.
     */
    private boolean paging = true;
    private boolean mVisible;
    /**
     * Time of the last toast, shared by the server-error and no-network toasts so that together
     * they show at most one toast per 1500 ms.
     */
    private long mNoNetworkToastTime;
    private Runnable mRefreshFinishedListener;
    /**
     * Future of the latest sendAsync call; cancelFuture cancels it so that responses to an older
     * request are dropped by the cancellation checks.
     */
    private final AtomicReference<Future> mFuture = new AtomicReference<>();
    private int mLayoutType = TYPE_LINEAR;
    private int mViewType = 1;
    /**
     * Completion flag recorded by onRefreshFinished before the scroll listener exists; setView
     * applies it, with null treated as false.
     */
    private AtomicReference<Boolean> mPresetCompleted = new AtomicReference<>();
    private boolean mAlwaysShowHeader = false;

    public int getLayoutType() {
        return mLayoutType;
    }

    public void setLayoutType(int layoutType) {
        this.mLayoutType = layoutType;
    }

    public void setViewType(int viewType) {
        this.mViewType = viewType;
    }

    /**
     * Forces view type 4 along with the layout id; both reach the adapter only in setView, so this
     * must be called before setView.
     */
    public void setCustomLayout(@LayoutRes int customLayout) {
        this.mViewType = 4;
        this.mCustomLayout = customLayout;
    }

    public void setAlwaysShowHeader(boolean alwaysShowHeader) {
        this.mAlwaysShowHeader = alwaysShowHeader;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Clears the list on screen at once, then restarts from a reset request with progress shown;
     * the old future is cancelled first so a late page cannot be appended to the new list.
     */
    @UiThread
    protected void refresh() {
        mRefreshing = true;
        cancelFuture();
        mFeedList.clear();
        if (mAdapter != null) {
            mAdapter.set(mFeedList);
        }
        mLocation = null;
        if (mEndlessScrollListener != null) {
            mEndlessScrollListener.refresh();
        }
        if (mRequest != null) {
            mRequest.reset();
            Log.d(TAG, "onLoad");
            sendRequest(mRequest, true);
        }
    }

    /**
     * Unlike refresh, leaves the current cards visible and sends with clear set, so the list is
     * replaced only when the new response arrives.
     */
    protected void quietRefresh() {
        mRefreshing = true;
        cancelFuture();
        mLocation = null;
        if (mRequest != null) {
            mRequest.reset();
            Log.d(TAG, "onLoad");
            sendRequest(mRequest, true, true);
        }
    }

    private void cancelFuture() {
        Future future = mFuture.get();
        if (future != null) {
            future.cancel(true);
            Log.d(TAG, "Future CANCELED " + future);
        }
    }

    /**
     * Resets the request without sending it; loading happens on the next refresh or page load.
     */
    public void invalidate() {
        if (mRequest != null) {
            mRequest.reset();
        }
    }

    @SuppressWarnings("UnusedParameters")
    public void onEventMainThread(ProductUpdated event) {
    }

    /**
     * Acts only once deletion has finished; the adapter is re-set only if a card was removed, and
     * mAdapter is used without a null check.
     */
    public void onEventMainThread(ProductDeleted event) {
        if (event.state == ProductDeleted.State.FINISHED) {
            if (removeProductFromList(event.product.getId())) {
                mAdapter.set(mFeedList);
            }
        }
    }

    /**
     * Keeps the list ordered by getLastUpdated, newest first, by counting the leading items that
     * are strictly newer. Example: values 50, 40, 30 and a product at 35 give position 2, so the
     * list becomes 50, 40, 35, 30; a product equal to an existing value goes before it. The
     * adapter is not notified here.
     */
    protected void addToProductList(ProductUpdated event) {
        int position = 0;
        for (int i = 0; i < mFeedList.size(); i++) {
            if (mFeedList.get(i).getLastUpdated() > event.product.getLastUpdated()) {
                position++;
            } else {
                break;
            }
        }
        mFeedList.add(position, event.product);
    }

    /**
     * Removes every card with a matching id, not just the first, and reports whether any were
     * removed.
     */
    protected boolean removeProductFromList(String id) {
        boolean removed = false;
        Iterator<ProductCard> iterator = mFeedList.iterator();
        while (iterator.hasNext()) {
            ProductCard item = iterator.next();
            if (item.getId().equals(id)) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    protected boolean isPaging() {
        return paging;
    }

    protected void setPaging(boolean paging) {
        this.paging = paging;
    }

    public void toTop() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    public void setRefreshFinishedListener(Runnable refreshFinishedListener) {
        this.mRefreshFinishedListener = refreshFinishedListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers with the bus before the super call; the matching unregister happens in
        // onDetach.
        Bus.instance().register(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Bus.instance().unregister(this);
    }

    protected View setView(View view) {
        return setView(view, null);
    }

    /**
     * Wires the refresh layout, layout manager, scroll listeners, adapter, click and impression
     * analytics, and LoadHelper; the optional listener receives the first visible position on
     * every scroll.
     */
    protected View setView(View view, final OnScrollActionListener onScrollActionListener) {
        mSwipeRefreshLayout = (SwipeRefreshTopLayout) ViewHelper.initSwipeRefreshLayout(view);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mNeedAuthTextView = (TextView) view.findViewById(R.id.needAuthTextView);
        if (mLayoutType == TYPE_GRID) {
            mRecyclerView.setLayoutManager(new GridLayoutManager(mRecyclerView.getContext(), 2));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        }
        mEndlessScrollListener = new EndlessScrollListener(VISIBLE_THRESHOLD, this);
        // Applies a completion that onRefreshFinished recorded before this listener existed.
        mEndlessScrollListener.setCompleted(mPresetCompleted.get() == null ? false : mPresetCompleted.get());
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // GridLayoutManager is a subclass of LinearLayoutManager, so this branch handles
                // both layout types set up above.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                } else {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                }
                if (onScrollActionListener != null) {
                    onScrollActionListener.onScrollAction(firstVisibleItem);
                }
            }
        });
        // Layout type, view type, custom layout and header flag are copied into the adapter once
        // here; changing the fields later does not affect this adapter.
        mAdapter = new FeedAdapter(mFeedList);
        mAdapter.setLayoutType(mLayoutType);
        mAdapter.setViewType(mViewType);
        mAdapter.setCustomLayout(mCustomLayout);
        mAdapter.setAlwaysShowHeader(mAlwaysShowHeader);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setInvalidationView(mRecyclerView);
        RecyclerViewBinding.bindOnItemClick(mRecyclerView, new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                ProductCard item = mAdapter.getItemAt(position);
                if (item != null) {
                    // The flag tells ProductActivity whether the click came from a
                    // ShopProductsFragment.
                    startActivity(ProductActivity.buildIntent(parent.getContext(), item.getId(),
                            RefreshableFragment.this instanceof ShopProductsFragment));
                    Analytics.click(item, position, getRequest());
                }
            }
        });
        mAdapter.setAnalyticsImpression(new Analytics.AnalyticsImpression() {
            @Override
            public void onImpression(ProductCard item, int position) {
                Analytics.impression(item, position, getRequest());
            }
        });
        // LoadHelper switches between the recycler view as content and the refresh layout as
        // progress.
        mLoadHelper.init(view);
        mLoadHelper.setContent(mRecyclerView);
        mLoadHelper.setProgress(mSwipeRefreshLayout);
        mLoadHelper.update();
        return view;
    }

    /**
     * In a grid, header rows must span both columns; the lookup is installed only when a header or
     * sticky header exists.
     */
    protected void setHeader(View headerView) {
        mAdapter.setHeader(headerView);
        if ((mAdapter.isHasHeader() || mAdapter.isHasStickyHeader()) && mRecyclerView != null) {
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // && binds tighter than ||, so position 0 spans 2 when either header
                        // exists, and position 1 spans 2 only when both exist. Example: header
                        // plus sticky header gives spans 2, 2, 1, 1 for positions 0 to 3.
                        if (position == 0 && (mAdapter.isHasHeader() || mAdapter.isHasStickyHeader()) ||
                                (mAdapter.isHasHeader() && mAdapter.isHasStickyHeader()) && position == 1) {
                            return 2;
                        }
                        return 1;
                    }
                });
            }
        }
    }

    protected void clearHeaders() {
        if (mAdapter != null) {
            mAdapter.clearHeaders();
        }
    }

    protected void removeHeaders() {
        if (mAdapter != null) {
            mAdapter.removeHeaders();
        }
    }

    protected void setStickyHeader(boolean needSticky) {
        mAdapter.setStickyHeader(needSticky);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        onVisibleChanged(isVisibleToUser);
    }

    /**
     * Becoming visible activates loading, hides the auth hint and refreshes only if the request is
     * still at its first page, so returning to a tab that already has pages loaded does not reload
     * it.
     */
    protected void onVisibleChanged(boolean isVisibleToUser) {
        mVisible = isVisibleToUser;
        if (isVisibleToUser) {
            mActive = true;
            if (mNeedAuthTextView != null && mNeedAuthTextView.getVisibility() == View.VISIBLE) {
                mNeedAuthTextView.setVisibility(View.GONE);
            }
            if (mRequest != null && mRequest.isFirstPage()) {
                refresh();
            }
        } else {
            mActive = false;
        }
    }

    protected void setRequest(FeedRequest request) {
        mRequest = request;
    }

    public FeedRequest getRequest() {
        return mRequest;
    }

    public void sendRequest(final FeedRequest request, final boolean showProgress) {
        sendRequest(request, showProgress, false);
    }

    /**
     * Dropped when inactive. With clear set, the response goes to the handler that collects every
     * card before showing them; otherwise cards are shown one by one as they load.
     */
    public void sendRequest(final FeedRequest request, final boolean showProgress, final boolean clear) {
        if (mActive) {
            if (showProgress) {
                mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
            }
            Future future = Corretto.sendAsync(request, new BaseCallback() {
                @Override
                public void onSuccess(Object response) {
                    Log.d("onSuccess", "Y");
                    // Skips handling when this callback's future was cancelled by a later refresh.
                    if (!getFuture().isCancelled()) {
                        if (clear) {
                            handleResponse(response, getFuture(), true);
                        } else {
                            handleResponse(response, getFuture());
                        }
                    }
                }

                @Override
                public void onFailure(ErrorResponse response) {
                    // With nothing on screen, LoadHelper shows the error state; otherwise a
                    // throttled toast is shown, endless loading is unblocked on NO_NETWORK, and a
                    // null response finishes the load as an empty page.
                    if (mFeedList.isEmpty()) {
                        mLoadHelper.setMode(response);
                    } else {
                        showServerErrorToast(response);
                        if (response == ErrorResponse.NO_NETWORK && mEndlessScrollListener != null) {
                            mEndlessScrollListener.setLoading(false);
                        }
                        handleResponse(null, getFuture());
                    }
                }
            });
            mFuture.set(future);
        }
    }

    /**
     * Fetches all cards into tempList first, then posts a single main-thread update that can
     * replace the list, as quietRefresh needs.
     */
    private void handleResponse(Object originResponse, final Future future, final boolean clear) {
        synchronized (this) {
            FeedResponse response = getFeedResponse(originResponse);

            final List<ProductId> productIdList = response.getResultList();
            final List<ProductCard> tempList = getProductCards(productIdList, future);

            if (!tempList.isEmpty()) {
                // Advances the request from the last id's added value, only when at least one card
                // loaded.
                mRequest.updateFrom(productIdList.get(productIdList.size() - 1).getAdded());
            }

            mRefreshing = false;

            Callback.checkFutureOrKill(future);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!Callback.isCancelled(future)) {
                        // Clears the old cards only if the page was empty or some cards loaded.
                        // Example: 10 ids with 0 cards keeps the old list, while 0 ids clears it.
                        if (clear && (productIdList.isEmpty() || !tempList.isEmpty())) {
                            mFeedList.clear();
                            if (mEndlessScrollListener != null) {
                                mEndlessScrollListener.refresh();
                            }
                        }
                        int start = mFeedList.size();
                        mFeedList.addAll(tempList);
                        // Empty state is signalled only for an empty list, and never for a
                        // ShopFragment.
                        mLoadHelper.setMode(mFeedList.isEmpty() && !(RefreshableFragment.this instanceof ShopFragment));
                        if (mAdapter != null) {
                            // Starting from an empty list re-sets the adapter; otherwise it is
                            // updated.
                            if (start > 0) {
                                mAdapter.update(mFeedList);
                            } else {
                                mAdapter.set(mFeedList);
                            }
                        }
                        onRefreshFinished();
                    }
                }
            });
        }
    }

    @NonNull
    private List<ProductCard> getProductCards(List<ProductId> productIdList, Future future) {
        final List<ProductCard> tempList = new Vector<>();
        final AtomicReference<LoadHelper.Mode> loadErrorRef = new AtomicReference<>();
        for (final ProductId productId : productIdList) {
            Callback.checkFutureOrKill(future);
            Corretto.send(new ProductCardRequest(productId.getId(), productId.getPromoId()), new BaseCallback<ProductSkuFullResponse>() {
                @Override
                public void onSuccess(final ProductSkuFullResponse response) {
                    Data.saveToCache(response, Path.PRODUCT, Path.id(productId.getId()));
                    ProductCard productCard = getProductCard(response, productId);
                    if (productCard != null) {
                        tempList.add(productCard);
                    }
                }

                @Override
                public void onFailure(ErrorResponse response) {

                }

                @Override
                public void onNetworkError() {
                    loadErrorRef.set(LoadHelper.Mode.NO_NETWORK);
                }
            });
            if (loadErrorRef.get() != null) {
                showNoNetworkToast();
                break;
            }
        }
        return tempList;
    }

    /**
     * Used for pages appended by scrolling; loadProductCards posts each card as it arrives, so
     * this only advances the request and finishes the load.
     */
    private void handleResponse(Object originResponse, final Future future) {
        synchronized (this) {
            FeedResponse response = getFeedResponse(originResponse);

            final List<ProductId> productIdList = response.getResultList();
            loadProductCards(productIdList, future);

            // Thread.interrupted also clears the thread's interrupt flag; the request is not
            // advanced if the thread was interrupted.
            if (!productIdList.isEmpty() && !Thread.interrupted()) {
                mRequest.updateFrom(productIdList.get(productIdList.size() - 1).getAdded());
                Log.d(TAG, "request UPDATED");
            }

            mRefreshing = false;

            Callback.checkFutureOrKill(future);

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!Callback.isCancelled(future)) {
                        onRefreshFinished();
                        // Waits 1000 ms and updates the empty state only if no other page load has
                        // started meanwhile.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!mEndlessScrollListener.isLoading()) {
                                    mLoadHelper.setMode(mFeedList.isEmpty() && !(RefreshableFragment.this instanceof ShopFragment));
                                }
                            }
                        }, 1000);
                    }
                }
            });
        }
    }

    @NonNull
    protected FeedResponse getFeedResponse(Object originResponse) {
        Log.d(TAG, "handleResponse");
        try {
            List<ValeraProductId> vpiList = (List<ValeraProductId>) originResponse;
            List<ProductId> productIdList = new ArrayList<>();
            for (ValeraProductId productId : vpiList) {
                productIdList.add(productId.getProductId());
            }
            originResponse = new FeedResponse(productIdList);
        } catch (Exception ignored) {
        }
        FeedResponse response = (FeedResponse) originResponse;
        if (response == null) {
            response = new FeedResponse(new ArrayList<ProductId>());
        }
        return response;
    }

    /**
     * Same loop as getProductCards, but each card is posted to the main thread on its own, so the
     * list grows while the page loads and LoadHelper stays in UPDATING.
     */
    private void loadProductCards(List<ProductId> productIdList, final Future future) {
        final AtomicReference<LoadHelper.Mode> loadErrorRef = new AtomicReference<>();
        for (final ProductId productId : productIdList) {
            Callback.checkFutureOrKill(future);
            Corretto.send(new ProductCardRequest(productId.getId(), productId.getPromoId()), new BaseCallback<ProductSkuFullResponse>() {
                @Override
                public void onSuccess(final ProductSkuFullResponse response) {
                    Data.saveToCache(response, Path.PRODUCT, Path.id(productId.getId()));
                    final ProductCard productCard = getProductCard(response, productId);
                    if (productCard != null) {
                        Callback.checkFutureOrKill(future);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (!Callback.isCancelled(future)) {
                                    int start = mFeedList.size();
                                    mFeedList.add(productCard);
                                    mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
                                    if (mAdapter != null) {
                                        if (start > 0) {
                                            mAdapter.update(mFeedList);
                                        } else {
                                            mAdapter.set(mFeedList);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(ErrorResponse response) {
                }

                @Override
                public void onNetworkError() {
                    loadErrorRef.set(LoadHelper.Mode.NO_NETWORK);
                }
            });
            if (loadErrorRef.get() != null) {
                showNoNetworkToast();
                break;
            }
        }
    }

    /**
     * Subclasses can override this; a null result drops that product in both loading paths.
     */
    public ProductCard getProductCard(ProductSkuFullResponse response, ProductId productId) {
        return new ProductCard(response, productId.getDistance());
    }

    private void showServerErrorToast(ErrorResponse response) {
        // Example: a toast at 0 ms suppresses another at 1200 ms, while one at 1600 ms is shown.
        if (System.currentTimeMillis() - mNoNetworkToastTime > 1500) {
            mNoNetworkToastTime = System.currentTimeMillis();
            AlertHelper.serverErrorHandle(response);
        }
    }

    private void showNoNetworkToast() {
        if (System.currentTimeMillis() - mNoNetworkToastTime > 1500) {
            mNoNetworkToastTime = System.currentTimeMillis();
            AlertHelper.noNetworkToast();
        }
    }

    /**
     * Re-applies the last visibility to restore mActive, which onPause cleared, possibly
     * triggering a refresh, then posts an adapter update over the current list.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
        }
        if (!mActive) {
            onVisibleChanged(mVisible);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.update(mFeedList);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Marks the scroll listener completed, or records that for setView if the view is not built
     * yet, then runs the optional listener.
     */
    protected void onRefreshFinished() {
        if (mEndlessScrollListener != null) {
            mEndlessScrollListener.setCompleted(true);
        } else {
            mPresetCompleted.set(true);
        }
        if (mRefreshFinishedListener != null) {
            mRefreshFinishedListener.run();
        }
    }

    /**
     * Pull-to-refresh is allowed only when the app bar is fully expanded, at offset 0.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        mSwipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sendRequest from sending while paused; onResume restores it.
        mActive = false;
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
    }

    @Override
    public void onLoadNext() {
        if (paging) {
            if (mRequest != null) {
                mRefreshing = true;
                sendRequest(mRequest, true);
            }
        } else {
            onRefreshFinished();
        }
    }

    @Override
    public boolean isUpperCase() {
        return true;
    }

    /**
     * Receives the first visible adapter position, headers included, on every scroll event.
     */
    public interface OnScrollActionListener {
        void onScrollAction(int firstVisibleItem);
    }

}
