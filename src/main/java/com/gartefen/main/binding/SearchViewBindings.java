/*
 * Binding adapters for a SearchView that set its query text, its open or closed state, and its
 * submit and change callbacks. Both callback bindings share one OnQueryTextListener kept in the
 * view's tag. Whichever binding runs first creates and registers that listener, and the other only
 * fills in its own callback. Submitting a query calls the submit callback and then closes the
 * search view.
 */
package com.gartefen.main.binding;

import android.databinding.BindingAdapter;

import com.lapism.searchview.SearchView;
import com.gartefen.main.R;

public class SearchViewBindings {

    @BindingAdapter("query")
    public static void bindQuery(SearchView searchView, String query) {
        searchView.setQuery(query, false);
    }

    @BindingAdapter("onSearchQuerySubmit")
    public static void bindOnSearchQuerySubmit(SearchView searchView, OnQuerySubmitListener onSubmit) {
        OnQueryTextListener onQueryTextListener = getListener(searchView);
        // A listener already in the tag keeps its change callback; only the submit callback is
        // replaced.
        if (onQueryTextListener != null) {
            onQueryTextListener.setOnSubmit(onSubmit);
        } else {
            // On the first callback binding for this view, the new listener is tagged and
            // registered in one step.
            searchView.setOnQueryTextListener(tagListener(searchView,
                    new OnQueryTextListener(searchView).setOnSubmit(onSubmit)));
        }
    }

    @BindingAdapter("onSearchQueryChange")
    public static void bindOnSearchQueryChange(SearchView searchView, OnQueryChangeListener onChange) {
        OnQueryTextListener onQueryTextListener = getListener(searchView);
        if (onQueryTextListener != null) {
            // A listener already in the tag keeps its submit callback; only the change callback is
            // replaced.
            onQueryTextListener.setOnChange(onChange);
        } else {
            searchView.setOnQueryTextListener(tagListener(searchView,
                    new OnQueryTextListener(searchView).setOnChange(onChange)));
        }
    }

    private static OnQueryTextListener getListener(SearchView view) {
        // Returns null until one of the two callback bindings has run.
        return (OnQueryTextListener) view.getTag(R.id.source_tag);
    }

    private static OnQueryTextListener tagListener(SearchView view, OnQueryTextListener listener) {
        view.setTag(R.id.source_tag, listener);
        return listener;
    }

    @BindingAdapter("opened")
    public static void bindOpen(SearchView searchView, boolean open) {
        if (open) {
            // open and close are called only when the state differs, so rebinding with the same
            // value does nothing.
            if (!searchView.isSearchOpen()) {
                searchView.open(false);
            }
        } else {
            if (searchView.isSearchOpen()) {
                searchView.close(false);
            }
        }
    }

    /**
     * The submit callback must be set before a query is submitted. It is not null-checked, so a
     * missing one throws NullPointerException; a missing change callback is skipped.
     */
    private static class OnQueryTextListener implements SearchView.OnQueryTextListener {
        /**
         * Either callback may be set alone; the other stays null until its own binding runs.
         */
        private OnQuerySubmitListener onSubmit;
        private OnQueryChangeListener onChange;
        private SearchView searchView;

        public OnQueryTextListener(SearchView searchView) {
            this.searchView = searchView;
        }

        public OnQueryTextListener setOnSubmit(OnQuerySubmitListener onSubmit) {
            this.onSubmit = onSubmit;
            return this;
        }

        public OnQueryTextListener setOnChange(OnQueryChangeListener onChange) {
            this.onChange = onChange;
            return this;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The callback gets the query before the view closes.
            onSubmit.onQuerySubmit(query);
            searchView.close(true);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (onChange != null) {
                onChange.onQueryChange(newText);
            }
            return false;
        }
    }
}
