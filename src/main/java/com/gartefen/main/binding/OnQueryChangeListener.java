/*
 * Callback for each change of search text, passed on by the onSearchQueryChange binding.
 */
package com.gartefen.main.binding;

public interface OnQueryChangeListener {
    void onQueryChange(String newText);
}
