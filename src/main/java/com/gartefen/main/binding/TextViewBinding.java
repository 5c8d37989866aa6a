/*
 * Binding adapter that hides a TextView with GONE when the search text is empty; otherwise it
 * shows the view with the text formatted into the search_item string.
 */
package com.gartefen.main.binding;

import android.databinding.BindingAdapter;
import android.view.View;
import android.widget.TextView;

import com.gartefen.main.R;
import com.gartefen.main.util.helper.ViewHelper;

import xyz.truenight.utils.Utils;

public class TextViewBinding {

    @BindingAdapter("search")
    public static void bindSearch(TextView view, String search) {
        if (Utils.isEmpty(search)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(ViewHelper.getString(R.string.search_item, search));
        }
    }
}
