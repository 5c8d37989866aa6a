/*
 * Binding adapters that register a view with a LoadHelper, either as its empty-state placeholder
 * or as its no-network placeholder.
 */
package com.gartefen.main.binding;

import android.databinding.BindingAdapter;
import android.view.View;

import com.gartefen.main.util.helper.LoadHelper;

public class LoadHelperBinding {

    @BindingAdapter("empty")
    public static void bindEmpty(View view, LoadHelper loadHelper) {
        loadHelper.setEmptyPlaceholder(view);
    }

    @BindingAdapter("noNetwork")
    public static void bindNoNetwork(View view, LoadHelper loadHelper) {
        loadHelper.setNoNetworkPlaceholder(view);
    }
}
