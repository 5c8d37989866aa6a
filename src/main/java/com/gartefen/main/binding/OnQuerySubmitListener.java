/*
 * Callback for a submitted search query, called by the onSearchQuerySubmit binding before the
 * search view closes.
 */
package com.gartefen.main.binding;

public interface OnQuerySubmitListener {
    void onQuerySubmit(String query);
}
