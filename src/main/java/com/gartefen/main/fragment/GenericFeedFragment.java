/*
 * Shows a server-driven feed in a RecyclerView, loading pages of ids and then the item for each
 * id. A subclass supplies getIdList, loadItem and onUpdateFrom. A refresh, a pull-to-refresh or an
 * endless-scroll callback calls sendRequest, which runs the request through Corretto.sendAsync. On
 * success, handle picks one of two paths. The batch handleResponse loads every item and posts one
 * list update. The incremental handleResponse posts each item through addItem. mFeedList is shared
 * with the adapter, mFuture is used to cancel stale requests, and setView must run before
 * setHeader or setStickyHeader, which use mAdapter unchecked.
 */
package com.gartefen.main.fragment;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.adapter.GenericFeedAdapter;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.request.feed.GenericFeedRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.util.OnNextListener;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.LoadHelper;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Callback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.view.EndlessScrollListener;
import com.gartefen.main.view.StickyRecyclerHeadersDecoration;
import com.gartefen.main.view.SwipeRefreshTopLayout;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import xyz.truenight.utils.log.Log;

/**
 * Abstract feed fragment where L is the server response type, ID is an identifier taken from that
 * response by getIdList, and E is the item type that loadItem resolves for each identifier.
 */
@SuppressWarnings("NullableProblems")
public abstract class GenericFeedFragment<E, ID, L> extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, OnNextListener,
        AppBarLayout.OnOffsetChangedListener {

    /**
     * TYPE_GRID makes setView use a two-column GridLayoutManager; any other value gives a vertical
     * LinearLayoutManager.
     */
    public static final int TYPE_LINEAR = 1;
    public static final int TYPE_GRID = 2;
    /**
     * Passed to EndlessScrollListener as the number of remaining items at which the next page is
     * requested.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    protected GenericFeedAdapter<E, ?> mAdapter;
    private static final String TAG = GenericFeedFragment.class.getSimpleName();
    /**
     * The same list instance is handed to the adapter in setView, so code here only clears and
     * appends to it and never replaces it.
     */
    protected List<E> mFeedList = new Vector<>();
    private EndlessScrollListener mEndlessScrollListener;
    private StickyRecyclerHeadersDecoration mItemDecoration;
    protected RecyclerView mRecyclerView;
    protected TextView mNeedAuthTextView;
    protected final LoadHelper mLoadHelper = new LoadHelper();
    protected SwipeRefreshTopLayout mSwipeRefreshLayout;
    /**
     * mActive gates sendRequest: it is set when the fragment becomes visible and cleared when it
     * is paused or hidden. mRefreshing is set when a load starts and cleared once its response has
     * been handled.
     */
    protected boolean mActive, mRefreshing;
    /**
     * When true, every successful page goes through the batch path instead of the item-by-item
     * path.
     */
    private boolean mFullLoad;
    protected Location mLocation;
    /**
     * One timestamp is shared by both toast methods, so either toast suppresses the other for 1500
     * ms.
     */
    private long mNoNetworkToastTime;
    private boolean mVisible;
    protected GenericFeedRequest<L> mRequest;
    private boolean mPaging = true;
    /**
     * Holds the future of the latest request; each new sendRequest overwrites it, and cancelFuture
     * cancels only that one.
     */
    private final AtomicReference<Future> mFuture = new AtomicReference<>();
    private int mLayoutType = TYPE_LINEAR;
    private int mViewType = 1;
    /**
     * Keeps the completed flag reported by onRefreshFinished before setView has created the scroll
     * listener; null means it was never reported and is read as false.
     */
    private AtomicReference<Boolean> mPresetCompleted = new AtomicReference<>();
    private boolean mAlwaysShowHeader = false;

    public int getLayoutType() {
        return mLayoutType;
    }

    public void setLayoutType(int type) {
        mLayoutType = type;
    }

    public void setViewType(int type) {
        mViewType = type;
    }

    public void setAlwaysShowHeader(boolean alwaysShowHeader) {
        mAlwaysShowHeader = alwaysShowHeader;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Empties the visible list at once, cancels the running request, resets paging and reloads
     * with clear set, so the first page replaces whatever arrives late.
     */
    @UiThread
    protected void refresh() {
        mRefreshing = true;
        cancelFuture();

        mFeedList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        mLocation = null;
        if (mEndlessScrollListener != null) mEndlessScrollListener.refresh();
        if (mRequest != null) {
            mRequest.reset();
            Log.d(TAG, "onLoad");
            sendRequest(mRequest, true);
        }
    }

    /**
     * Unlike refresh, keeps the current items on screen; the batch path clears the list only when
     * the new page is ready to be added.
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
            // Passing true interrupts the running task; the callbacks then see the cancelled
            // future and drop their results.
            future.cancel(true);
            Log.d(TAG, "Future CANCELED " + future);
        }
    }

    /**
     * Only rewinds the request to its first page without fetching; the next visibility change or
     * refresh reloads from the start.
     */
    public void invalidate() {
        if (mRequest != null) {
            mRequest.reset();
        }
    }

    protected boolean isPaging() {
        return mPaging;
    }

    @UiThread
    protected void setPaging(boolean enabled) {
        mPaging = enabled;
    }

    public void toTop() {
        if (mRecyclerView != null) mRecyclerView.smoothScrollToPosition(0);
    }

    public void setFullLoad(boolean fullLoad) {
        mFullLoad = fullLoad;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * @param rootView     from inflater.
     */
    protected View setView(View rootView, GenericFeedAdapter<E, ?> feedAdapter) {
        // Same as the three-argument form with no scroll-position listener.
        return setView(rootView, feedAdapter, null);
    }

    /**
     * @param rootView     from inflater.
     */
    protected View setView(View rootView, GenericFeedAdapter<E, ?> feedAdapter,
                           OnScrollActionListener listener) {
        mSwipeRefreshLayout = (SwipeRefreshTopLayout) ViewHelper
                .initSwipeRefreshLayout(rootView);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        if (mLayoutType == TYPE_GRID) {
            final GridLayoutManager layoutManager = new GridLayoutManager(mRecyclerView.getContext(), 2);
            mRecyclerView.setLayoutManager(layoutManager);
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mRecyclerView.getContext()));
        }

        mEndlessScrollListener = new EndlessScrollListener(VISIBLE_THRESHOLD, this);
        // Restores a completion state reported before this listener existed; a null reference
        // counts as not completed.
        mEndlessScrollListener.setCompleted(mPresetCompleted.get() != null && mPresetCompleted.get());
        mRecyclerView.addOnScrollListener(mEndlessScrollListener);

        // Reports the first visible position to the optional listener on every scroll;
        // GridLayoutManager extends LinearLayoutManager, so the first branch covers both layouts
        // set above.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int position;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    position = linearLayoutManager.findFirstVisibleItemPosition();
                } else {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    position = gridLayoutManager.findFirstVisibleItemPosition();
                }
                if (listener != null) {
                    listener.onScrollAction(position);
                }
            }
        });

        mAdapter = feedAdapter;
        // The adapter reads directly from mFeedList, so later changes to the list only need the
        // notify calls made here.
        mAdapter.setData(mFeedList);
        mAdapter.setLayoutType(mLayoutType);
        mAdapter.setViewType(mViewType);
        mAdapter.setAlwaysShowHeader(mAlwaysShowHeader);

        mRecyclerView.setAdapter(mAdapter);

        if (mItemDecoration != null) {
            mRecyclerView.removeItemDecoration(mItemDecoration);
        }

        // LoadHelper switches between the RecyclerView as content and the swipe layout as
        // progress; update applies its current mode to the new views.
        mLoadHelper.init(rootView);
        mLoadHelper.setContent(mRecyclerView);
        mLoadHelper.setProgress(mSwipeRefreshLayout);
        mLoadHelper.update();
        return rootView;
    }

    /**
     * In grid layout, header rows must span both columns. Position 0 spans 2 when either header
     * exists, and position 1 also spans 2 when both exist. For example, with both headers,
     * positions 0 and 1 are full width and the item at 2 takes one column.
     */
    protected void setHeader(View header) {
        mAdapter.setHeader(header);
        if (mAdapter.hasHeader() || mAdapter.hasStickyHeader()) {
            if (mRecyclerView != null) {
                RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
                if (manager instanceof GridLayoutManager) {
                    GridLayoutManager layoutManager = (GridLayoutManager) manager;
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return (position == 0 &&
                                    (mAdapter.hasHeader() || mAdapter.hasStickyHeader())
                                    || (mAdapter.hasHeader() && mAdapter.hasStickyHeader()
                                    && position == 1)
                            ) ? 2 : 1;
                        }
                    });
                }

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

    protected void setStickyHeader(boolean sticky) {
        mAdapter.setStickyHeader(sticky);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hosts that page fragments report visibility here, and that visibility drives activation
        // and loading.
        onVisibleChanged(isVisibleToUser);
    }

    /**
     * Becoming visible activates the fragment before refresh, because sendRequest does nothing
     * while mActive is false. A reload happens only while the request still reports its first
     * page, so returning to an already paged feed keeps its items.
     */
    protected void onVisibleChanged(boolean isVisibleToUser) {
        mVisible = isVisibleToUser;

        if (mVisible) {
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

    protected void setRequest(GenericFeedRequest<L> request) {
        mRequest = request;
    }

    /**
     * @return request if it set.
     */
    public GenericFeedRequest<L> getRequest() {
        return mRequest;
    }

    public void sendRequest(final Request<L> request, final boolean showProgress) {
        sendRequest(request, showProgress, false);
    }

    public void sendRequest(final Request<L> request, final boolean showProgress,
                            final boolean clear) {
        // Requests made while paused or hidden are dropped, not queued.
        if (mActive) {
            if (showProgress) {
                mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
            }
            Future future = Corretto.sendAsync(request, new BaseCallback<L>() {
                @Override
                public void onSuccess(L response) {
                    Log.d("onSuccess", "Y");
                    // A response that arrives after its future was cancelled by a newer refresh is
                    // ignored.
                    if (!getFuture().isCancelled()) {
                        handle(response, clear, getFuture());
                    }
                }

                @Override
                public void onFailure(ErrorResponse error) {
                    // With nothing shown yet, the failure replaces the content through LoadHelper;
                    // otherwise the items stay and only a throttled toast appears.
                    if (mFeedList.isEmpty()) {
                        mLoadHelper.setMode(error);
                    } else {
                        showServerErrorToast(error);
                        // Clears the loading flag so the endless listener can ask for the page
                        // again once the network returns.
                        if (error == ErrorResponse.NO_NETWORK && mEndlessScrollListener != null) {
                            mEndlessScrollListener.setLoading(false);
                        }
                        // Runs the item-by-item path with a null response, so getIdList must
                        // accept null.
                        handleResponse(null, getFuture());
                    }
                }
            });
            mFuture.set(future);
        }
    }

    /**
     * A clearing load or full-load mode needs the whole page at once; otherwise items are appended
     * one by one as they load.
     */
    private void handle(L response, boolean clear, Future future) {
        if (clear || mFullLoad) {
            handleResponse(response, future, clear);
        } else {
            handleResponse(response, future);
        }
    }

    private void handleResponse(final L originResponse, final Future future, final boolean clear) {
        // Both handleResponse variants lock this fragment, so only one response is processed at a
        // time.
        synchronized (this) {
            List<ID> idList = getIdList(originResponse);
            final List<E> tempList = getListedItems(idList, future);
            Callback.checkFutureOrKill(future);

            if (!tempList.isEmpty()) {
                // The request advances only when the page produced items; an empty page leaves it
                // in place, so the next load asks for the same page again.
                mRequest.next(onUpdateFrom());
            }

            mRefreshing = false;
            Callback.checkFutureOrKill(future);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!Callback.isCancelled(future)) {
                        // start is taken before any clear. For example, with 20 items and an
                        // appended page of 10, itemRangeInserted(20, 10) is called. A clearing
                        // load always uses notifyDataSetChanged.
                        int start = mFeedList.size();
                        int count = tempList.size();
                        if (clear) {
                            mFeedList.clear();
                            if (mEndlessScrollListener != null) {
                                mEndlessScrollListener.refresh();
                            }
                        }
                        mFeedList.addAll(tempList);
                        // Shows the empty state only when there are no items and the adapter is
                        // not set to always show its header.
                        mLoadHelper.setMode(mFeedList.isEmpty() && !mAdapter.isAlwaysShowHeader());

                        if (mAdapter != null) {
                            if (start > 0 && !clear)
                                mAdapter.itemRangeInserted(start, count);
                            else
                                mAdapter.notifyDataSetChanged();
                        }

                        onRefreshFinished();
                    }
                }
            });
        }
    }

    /**
     * Getting items list from ids from the server response.
     * Items are loaded synchronously.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    protected List<E> getListedItems(List<ID> idList, Future future) {
        // loadItem may return an item, an ErrorResponse or null. Nulls and errors other than
        // NO_NETWORK are skipped. The first NO_NETWORK stops the loop and keeps what was loaded so
        // far; for ids a, b, c with b failing for lack of network, the result is [a].
        List<E> tempList = new Vector<>();
        AtomicReference<LoadHelper.Mode> loadErrorRef = new AtomicReference<>();

        for (ID id : idList) {
            Callback.checkFutureOrKill(future);

            Object object = loadItem(id);
            if (object instanceof ErrorResponse) {
                if (object == ErrorResponse.NO_NETWORK) {
                    loadErrorRef.set(LoadHelper.Mode.NO_NETWORK);
                }
            } else if (object != null) {
                tempList.add((E) object);
            }

            if (loadErrorRef.get() != null) {
                showNoNetworkToast();
                break;
            }
        }
        return tempList;
    }

    /**
     * Loads the items for the ids from the server response one by one.
     */
    private synchronized void handleResponse(final L originResponse, final Future future) {
        // Items reach the list through separate main-thread posts made in onLoadItems, not through
        // a list returned here.
        List<ID> idList = getIdList(originResponse);
        onLoadItems(idList, future);

        // Thread.interrupted also clears the interrupt flag; an interrupt from cancelFuture stops
        // the request from advancing to the next page.
        if (idList.size() > 0 && !Thread.interrupted()) {
            mRequest.next(onUpdateFrom());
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

                    // One second later, updates the empty state unless the endless listener is
                    // already loading another page.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mEndlessScrollListener.isLoading()) {
                                mLoadHelper.setMode(mFeedList.isEmpty() && !mAdapter.isAlwaysShowHeader());
                            }
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Loads the items for the ids and posts each one to the main thread.
     */
    @SuppressWarnings("unchecked")
    private void onLoadItems(List<ID> idList, final Future future) {
        // Each loaded item is posted to the main thread separately, so items appear one at a time;
        // posts that run after cancellation add nothing.
        AtomicReference<LoadHelper.Mode> loadErrorRef = new AtomicReference<>();
        for (ID id : idList) {
            Callback.checkFutureOrKill(future);

            final Object object = loadItem(id);
            if (object instanceof ErrorResponse) {
                if (object == ErrorResponse.NO_NETWORK) {
                    loadErrorRef.set(LoadHelper.Mode.NO_NETWORK);
                }
            } else if (object != null) {
                Callback.checkFutureOrKill(future);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!Callback.isCancelled(future)) {
                            addItem((E) object);
                        }
                    }
                });
            }

            if (loadErrorRef.get() != null) {
                showNoNetworkToast();
                break;
            }
        }
    }

    @UiThread
    public void addItem(E object) {
        // The first item triggers a full rebind; later ones notify a single insertion at the old
        // size.
        int start = mFeedList.size();
        mFeedList.add(object);
        mLoadHelper.setMode(LoadHelper.Mode.UPDATING);
        if (mAdapter != null) {
            if (start > 0)
                mAdapter.itemInserted(start);
            else
                mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Contract for subclasses: extract the ids from a response, which is null on the failure path,
     * and resolve one id to an item, an ErrorResponse, or null to skip it.
     */
    @NonNull
    protected abstract List<ID> getIdList(L response);

    protected abstract Object loadItem(ID id);

    private void showServerErrorToast(ErrorResponse errorResponse) {
        // Throttles error toasts to at most one per 1500 ms, counting both kinds together.
        if (System.currentTimeMillis() - mNoNetworkToastTime > 1500) {
            mNoNetworkToastTime = System.currentTimeMillis();
            AlertHelper.serverErrorHandle(errorResponse);
        }
    }

    private void showNoNetworkToast() {
        if (System.currentTimeMillis() - mNoNetworkToastTime > 1500) {
            mNoNetworkToastTime = System.currentTimeMillis();
            AlertHelper.noNetworkToast();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers for app bar offsets so pull-to-refresh can follow the app bar state; onPause
        // unregisters.
        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(this);
        }
        // Re-applies the last visibility after a pause cleared mActive, which may reload a feed
        // still on its first page.
        if (!mActive)
            onVisibleChanged(mVisible);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Notifies the adapter again on the next main-loop turn in addition to the notify just
        // above.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * Marks the endless listener completed, or stores the flag for setView when the listener does
     * not exist yet.
     */
    protected void onRefreshFinished() {
        if (mEndlessScrollListener != null) {
            mEndlessScrollListener.setCompleted(true);
        } else {
            mPresetCompleted.set(true);
        }
    }

    /**
     * Supplies the value passed to mRequest.next after a page that produced items.
     */
    protected abstract long onUpdateFrom();

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh works only while the app bar is fully expanded, that is, at offset 0.
        mSwipeRefreshLayout.setEnabled(verticalOffset == 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing mActive makes sendRequest ignore new loads; a request already running is not
        // cancelled.
        mActive = false;

        AppBarLayout appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
    }

    @Override
    public void onLoadNext() {
        if (mPaging) {
            if (mRequest != null) {
                mRefreshing = true;
                sendRequest(mRequest, true);
            }
        } else {
            onRefreshFinished();
        }
    }

    /**
     * Receives the first visible adapter position after each scroll.
     */
    public interface OnScrollActionListener {
        void onScrollAction(int position);
    }
}
