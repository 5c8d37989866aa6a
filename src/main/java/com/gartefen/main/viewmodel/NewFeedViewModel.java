/*
 * A retained fragment with no UI holds the state of a product feed screen for data binding:
 * observable flags, a title label and a growing list of product cards. onRefresh clears the list
 * and paging, resets the request and calls enqueue; on success enqueue sends one card request per
 * returned product id and appends each result, while onLoadNext advances the request and enqueues
 * again. from adds the instance to a FragmentManager, and onCreate builds the request from the
 * category argument and loads the first page. It also registers Watchers on cached sort and filter
 * paths so that changes reload the feed or close the filter panel; onDestroy releases them through
 * Reactive.
 */
package com.gartefen.main.viewmodel;

import android.databinding.ObservableArrayList;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ObservableList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartefen.main.R;
import com.gartefen.main.activity.CartActivity;
import com.gartefen.main.adapter.FeedAdapter;
import com.gartefen.main.binding.OnQueryChangeListener;
import com.gartefen.main.binding.OnQuerySubmitListener;
import com.gartefen.main.fragment.NewFeedFragment;
import com.gartefen.main.fragment.ProductFragment;
import com.gartefen.main.model.Category;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.model.ProductId;
import com.gartefen.main.model.SortField;
import com.gartefen.main.model.request.feed.BestFeedRequest;
import com.gartefen.main.model.request.product.ProductCardRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.FeedResponse;
import com.gartefen.main.model.response.ProductSkuFullResponse;
import com.gartefen.main.storage.CategoryStorage;
import com.gartefen.main.storage.FilterStorage;
import com.gartefen.main.util.OnNextListener;
import com.gartefen.main.util.helper.AlertHelper;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.util.helper.ViewHelper;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.OnData;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Reactive;
import com.gartefen.main.util.reactive.Route;
import com.gartefen.main.util.reactive.Watcher;
import com.gartefen.main.util.server.BaseCallback;
import com.gartefen.main.util.server.Corretto;
import com.gartefen.main.view.EndlessScrollListener;
import com.gartefen.main.view.OnRecyclerItemClickListener;

import java.util.concurrent.Future;

import xyz.truenight.utils.Utils;

public class NewFeedViewModel extends Fragment implements OnNextListener, SwipeRefreshLayout.OnRefreshListener, Analytics.AnalyticsImpression {

    /**
     * Key under which from stores the category id; onCreate reads it back.
     */
    private static final String ARG_CATEGORY = "category";

    /**
     * Handle of the most recent feed request; onRefresh cancels it, but onLoadNext replaces it
     * without cancelling.
     */
    private Future<?> mFuture;
    /**
     * Created in onCreate, so it is null before that. It carries the paging position through reset
     * and next, and it goes to Analytics with every click and impression.
     */
    private BestFeedRequest mRequest;
    /**
     * Null when CategoryStorage has no match for categoryId; updateQueryLabel then falls back to a
     * generic title.
     */
    private Category mCategory;

    public int categoryId;
    /**
     * initQuery is set only by from with restore true, taken from the cached FEED_QUERY;
     * currentQuery follows the typed text and is never submitted by itself.
     */
    public String initQuery, currentQuery;

    public final ObservableBoolean isLoading = new ObservableBoolean();
    public final ObservableBoolean isEmpty = new ObservableBoolean();
    public final ObservableBoolean isNoNetwork = new ObservableBoolean();
    /**
     * Selecting a tab expands the filter panel and stores the tab index in currentFilter.
     */
    public final ObservableBoolean filterExpended = new ObservableBoolean();
    public final ObservableBoolean filterApplied = new ObservableBoolean();
    public final ObservableBoolean sortApplied = new ObservableBoolean();

    public final ObservableInt currentFilter = new ObservableInt();

    public final ObservableField<String> category = new ObservableField<>();
    public final ObservableField<String> query = new ObservableField<>();

    /**
     * Cards are appended one at a time as their individual responses arrive, so their order
     * follows arrival rather than the order of the result list.
     */
    public final ObservableList<ProductCard> list = new ObservableArrayList<>();
    public final OnRecyclerItemClickListener onItemClick = new OnRecyclerItemClickListener() {
        @Override
        public void onItemClick(RecyclerView parent, View view, int position) {
            // The card is read from the adapter at the clicked position; if it is null, nothing
            // opens and no click is logged.
            ProductCard productCard = ((FeedAdapter) parent.getAdapter()).getItemAt(position);
            if (productCard != null) {
                ProductFragment.newInstance(productCard.getId(), 0, false)
                        .add(NewFeedViewModel.this, R.id.container);
                Analytics.click(productCard, position, mRequest);
            }
        }
    };
    public final View.OnClickListener onBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getActivity().onBackPressed();
        }
    };
    public final View.OnClickListener onCartClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(CartActivity.buildIntent(getActivity()));
        }
    };
    public final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            filterExpended.set(true);
            currentFilter.set(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the current tab toggles the panel. When that collapses it, flag 0 pops
            // every entry above the one named after NewFeedFragment and keeps that entry.
            filterExpended.set(!filterExpended.get());
            if (!filterExpended.get()) {
                getFragmentManager().popBackStackImmediate(NewFeedFragment.class.getSimpleName(), 0);
            }
        }
    };
    public final OnQueryChangeListener onQueryChange = new OnQueryChangeListener() {
        @Override
        public void onQueryChange(String query) {
            // Only remembers the text; the feed reloads on submit, not on each change.
            currentQuery = query;
        }
    };
    public final OnQuerySubmitListener onQuerySubmit = new OnQuerySubmitListener() {
        @Override
        public void onQuerySubmit(String query) {
            // The query is cached under FEED_QUERY so onCreate and a restoring from can read it;
            // the title is then updated and the feed reloads from the first page.
            Data.saveToCache(query, Path.FEED_QUERY);
            updateQueryLabel(query);
            NewFeedViewModel.this.onRefresh();
        }
    };
    /**
     * Passes this fragment as the OnNextListener, so paging reaches onLoadNext.
     */
    public final EndlessScrollListener endlessScroll = new EndlessScrollListener(5, this);
    /**
     * Changes to isLoading are posted through this main-looper handler rather than set directly
     * from callbacks.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A non-empty query always wins: "shoes" becomes search_item formatted with "shoes". With an
     * empty query the known category title comes next, then my_interests when categoryId is -1000,
     * and otherwise search_title.
     */
    public void updateQueryLabel(String query) {
        if (Utils.isEmpty(query)) {
            if (mCategory != null) {
                category.set(mCategory.getTitle());
            } else if (categoryId == -1000) {
                category.set(ViewHelper.getString(R.string.my_interests));
            } else {
                category.set(ViewHelper.getString(R.string.search_title));
            }
        } else {
            category.set(ViewHelper.getString(R.string.search_item, query));
        }
    }

    @Override
    public void onImpression(ProductCard item, int position) {
        Analytics.impression(item, position, mRequest);
    }

    /**
     * Shows loading, then sends mRequest in whatever paging state reset or next left it; every
     * outcome clears loading and marks paging completed.
     */
    public void enqueue() {
        mHandler.post(new Runnable() {
            public void run() {
                // Posted, so the flag may turn on only after the request has already been sent.
                isLoading.set(true);
            }
        });
        mFuture = Corretto.send(mRequest, new BaseCallback<FeedResponse>() {
            @Override
            public void onSuccess(FeedResponse response) {
                // Checked before processing and again before each card request, so a response that
                // arrives after cancellation adds nothing.
                if (isCancelled()) {
                    return;
                }
                if (!Utils.isEmpty(response.getResultList())) {
                    // One ProductCardRequest per id, carrying its promo id; the id's distance is
                    // copied into the resulting card.
                    for (final ProductId productId : response.getResultList()) {
                        if (isCancelled()) {
                            return;
                        }
                        send(new ProductCardRequest(productId.getId(), productId.getPromoId()), new BaseCallback<ProductSkuFullResponse>() {
                            @Override
                            public void onSuccess(ProductSkuFullResponse response) {
                                // This is the inner callback's own cancellation check. A failed
                                // card request is silently dropped, so that product is simply
                                // absent from the list.
                                if (!isCancelled()) {
                                    list.add(new ProductCard(response, productId.getDistance()));
                                }
                            }

                            @Override
                            public void onFailure(ErrorResponse response) {
                            }
                        });
                    }
                } else {
                    // An empty page sets isEmpty only if no cards exist yet. For example, an empty
                    // second page after twenty loaded cards leaves isEmpty false.
                    isEmpty.set(list.isEmpty());
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        isLoading.set(false);
                    }
                });
                // Set after the card requests are sent, not as each card arrives.
                endlessScroll.setCompleted(true);
            }

            @Override
            public void onFailure(ErrorResponse response) {
                mHandler.post(new Runnable() {
                    public void run() {
                        isLoading.set(false);
                    }
                });
                endlessScroll.setCompleted(true);
                // Network errors switch to the no-network state; any other error goes to
                // AlertHelper instead.
                if (response.isNetworkError()) {
                    isNoNetwork.set(true);
                } else {
                    AlertHelper.handle(response);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Reactive is asked for ATTRIBUTES on every refresh, before the old request is cancelled.
        Reactive.request(Path.ATTRIBUTES);
        if (mFuture != null) {
            // true allows the running request's thread to be interrupted.
            mFuture.cancel(true);
        }
        isEmpty.set(false);
        isNoNetwork.set(false);
        list.clear();
        endlessScroll.refresh();
        // Paging waits for the new first page, so no next page loads alongside it.
        endlessScroll.setCompleted(false);
        // Returns the request to its first page before sending it.
        mRequest.reset();
        enqueue();
    }

    @Override
    public void onLoadNext() {
        // Keeps the existing list, so the next page's cards are appended after the current ones.
        mRequest.next();
        enqueue();
    }

    /**
     * Returns the fragment found by the class-name tag if there is one. Otherwise it creates one
     * with the category as argument and, when restore is false, first clears all cached FEED data.
     */
    public static NewFeedViewModel from(FragmentManager fm, int category, boolean restore) {
        NewFeedViewModel feedFragment = (NewFeedViewModel) fm.findFragmentByTag(NewFeedViewModel.class.getName());
        if (feedFragment == null) {
            feedFragment = new NewFeedViewModel();
            // A retained instance keeps its list, request and watchers across activity recreation,
            // and onCreate does not run again then.
            feedFragment.setRetainInstance(true);
            feedFragment.categoryId = category;
            Bundle arguments = new Bundle();
            arguments.putInt(ARG_CATEGORY, category);
            if (!restore) {
                removeData();
            } else {
                feedFragment.initQuery = (String) Data.get(Path.FEED_QUERY);
            }
            feedFragment.setArguments(arguments);
            // Committing while allowing state loss means adding the fragment does not throw after
            // the activity has saved its state.
            fm.beginTransaction().add(feedFragment, String.valueOf(category)).commitAllowingStateLoss();
        }
        return feedFragment;
    }

    private static void removeData() {
        Data.removeAll(Path.FEED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, so categoryId is correct even when the instance was not set up
        // by from.
        categoryId = getArguments().getInt(ARG_CATEGORY);
        mRequest = new BestFeedRequest(categoryId);
        mCategory = CategoryStorage.findCategoryById(categoryId);
        updateQueryLabel((String) Data.get(Path.FEED_QUERY));
        filterApplied.set(!FilterStorage.isDefaultFilter());
        // A sort counts as applied whenever any value is cached under FEED_SORT_FIELD.
        sortApplied.set(Data.get(Path.FEED_SORT_FIELD) != null);
        // Both paging and the first load begin here, before any watcher is registered.
        endlessScroll.setCompleted(false);
        onRefresh();

        // A change of sort field updates the badge, collapses the panel and reloads.
        new Watcher<SortField>(Path.FEED_SORT_FIELD)
                .doOnData(new OnData<SortField>() {
                    @Override
                    public void get(SortField data) {
                        sortApplied.set(data != null);
                        filterExpended.set(false);
                        onRefresh();
                    }
                }).listen(this);
        // One shared callback serves the price, colour and size paths, so a change to any of them
        // recomputes filterApplied and reloads.
        OnData<Object> filterChanged = new OnData<Object>() {
            @Override
            public void get(Object data) {
                updateAttributes();
            }
        };
        new Watcher<>(Path.FEED_PRICE_FROM).doOnData(filterChanged).listen(this);
        new Watcher<>(Path.FEED_PRICE_TO).doOnData(filterChanged).listen(this);
        new Watcher<>(Path.FEED_FILTER_COLOR).doOnData(filterChanged).listen(this);
        new Watcher<>(Path.FEED_FILTER_SIZE).doOnData(filterChanged).listen(this);
        // Applying filters only collapses the panel; any reload comes from the individual filter
        // watchers.
        new Watcher<>(Path.APPLIED, new Route[0]).doOnData(new OnData<Object>() {
            @Override
            public void get(Object data) {
                filterExpended.set(false);
            }
        }).listen(this);
    }

    private void updateAttributes() {
        filterApplied.set(!FilterStorage.isDefaultFilter());
        onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases everything registered here with listen(this).
        Reactive.release(this);
    }
}
