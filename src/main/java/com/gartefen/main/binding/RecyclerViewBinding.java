/*
 * Binding adapters for RecyclerView. Product lists and impression tracking go to a FeedAdapter
 * that is created on first use. Endless-scroll and item-click listeners are stored as view tags,
 * so a rebinding swaps the old listener for the new one. setFeedAdapter is the one place a
 * FeedAdapter is built and attached, so bindProducts and bindAnalytics can run in either order.
 * RecyclerTouchAdapter turns single taps on clickable rows into OnRecyclerItemClickListener calls
 * carrying the adapter position.
 */
package com.gartefen.main.binding;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.gartefen.main.R;
import com.gartefen.main.adapter.FeedAdapter;
import com.gartefen.main.model.ProductCard;
import com.gartefen.main.util.OnNextListener;
import com.gartefen.main.util.helper.Analytics;
import com.gartefen.main.view.EndlessScrollListener;
import com.gartefen.main.view.OnRecyclerItemClickListener;

import java.util.List;

import xyz.truenight.utils.Utils;

public class RecyclerViewBinding {

    @BindingAdapter("products")
    public static void bindProducts(RecyclerView recycler, List<ProductCard> products) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        if (adapter instanceof FeedAdapter) {
            // On an adapter that is already attached, a non-empty list goes to update() and an
            // empty or null one goes to set().
            if (!Utils.isEmpty(products)) {
                ((FeedAdapter) adapter).update(products);
            } else {
                ((FeedAdapter) adapter).set(products);
            }
        } else {
            // With no FeedAdapter yet, one is created with this list and attached.
            setFeedAdapter(recycler, products);
        }
    }

    @BindingAdapter("impression")
    public static void bindAnalytics(RecyclerView recycler, Analytics.AnalyticsImpression impression) {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        if (adapter instanceof FeedAdapter) {
            ((FeedAdapter) adapter).setAnalyticsImpression(impression);
        } else {
            // If the impression arrives before any products, a FeedAdapter with a null list is
            // attached now so the impression has an adapter to go to.
            FeedAdapter feedAdapter = setFeedAdapter(recycler, null);
            feedAdapter.setAnalyticsImpression(impression);
        }
    }

    @NonNull
    public static FeedAdapter setFeedAdapter(RecyclerView recycler, List<ProductCard> products) {
        FeedAdapter feedAdapter = new FeedAdapter(products);
        feedAdapter.setLayoutType(2);
        recycler.setAdapter(feedAdapter);
        feedAdapter.setInvalidationView(recycler);
        return feedAdapter;
    }

    @BindingAdapter("endlessScroll")
    public static void bindEndlessScroll(RecyclerView recycler, EndlessScrollListener scrollListener) {
        // Removes the listener saved by an earlier binding, found through the view tag, so
        // rebinding replaces scroll listeners instead of stacking them.
        recycler.removeOnScrollListener(getAdapterEndless(recycler));
        recycler.addOnScrollListener(tagEndless(recycler, scrollListener));
    }

    @BindingAdapter("onEndlessScroll")
    public static void bindOnEndlessScroll(RecyclerView recycler, OnNextListener listener) {
        recycler.removeOnScrollListener(getAdapterEndless(recycler));
        // Wraps the plain callback in a new EndlessScrollListener with a first argument of 5. It
        // is tagged the same way as in the endlessScroll binding, so either binding can replace
        // the other's listener.
        EndlessScrollListener scrollListener = new EndlessScrollListener(5, listener);
        recycler.addOnScrollListener(tagEndless(recycler, scrollListener));
    }

    @BindingAdapter("onItemClick")
    public static void bindOnItemClick(RecyclerView recycler, OnRecyclerItemClickListener listener) {
        // Uses the same replace-by-tag pattern as the scroll bindings, with a separate tag id for
        // touch listeners.
        recycler.removeOnItemTouchListener(getAdapter(recycler));
        recycler.addOnItemTouchListener(tagTouch(recycler, new RecyclerTouchAdapter(recycler.getContext(), listener)));
    }

    private static RecyclerTouchAdapter getAdapter(RecyclerView recyclerView) {
        // Returns null while nothing has been tagged; the cast relies on only tagTouch writing
        // this tag.
        return (RecyclerTouchAdapter) recyclerView.getTag(R.id.recycler_view_item_touch);
    }

    private static RecyclerTouchAdapter tagTouch(RecyclerView recyclerView, RecyclerTouchAdapter adapter) {
        // Stores the listener on the view and returns it, so the caller can register and remember
        // it in one expression.
        recyclerView.setTag(R.id.recycler_view_item_touch, adapter);
        return adapter;
    }


    private static EndlessScrollListener getAdapterEndless(RecyclerView recyclerView) {
        return (EndlessScrollListener) recyclerView.getTag(R.id.recycler_view_endless_scroll);
    }

    private static EndlessScrollListener tagEndless(RecyclerView recyclerView, EndlessScrollListener adapter) {
        recyclerView.setTag(R.id.recycler_view_endless_scroll, adapter);
        return adapter;
    }


    private static class RecyclerTouchAdapter extends RecyclerView.SimpleOnItemTouchListener {
        private final GestureDetector mDetector;
        private final OnRecyclerItemClickListener mListener;

        RecyclerTouchAdapter(Context context, OnRecyclerItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp is the only callback that answers true, so the detector reports a
            // completed tap and nothing else from this listener.
            mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector is fed only events over a clickable child, and its true result marks
            // the up event of a tap.
            if (childView != null && childView.isClickable() && mDetector.onTouchEvent(e)) {
                // The position can be RecyclerView.NO_POSITION (-1) for a row that is not yet laid
                // out or is being removed; it is passed on as is.
                int adapterPosition = rv.getChildAdapterPosition(childView);
                childView.playSoundEffect(SoundEffectConstants.CLICK);
                mListener.onItemClick(rv, childView, adapterPosition);
            }
            // Returns the base class result, which never intercepts, so the touch still reaches
            // the child view and the RecyclerView's scrolling.
            return super.onInterceptTouchEvent(rv, e);
        }
    }
}
