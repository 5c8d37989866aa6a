/*
 * Binding adapter that, when its flag is true, turns a TextView into the empty-feed placeholder
 * with its text and a large icon drawn above it; false changes nothing.
 */
package com.gartefen.main.binding;

import android.databinding.BindingAdapter;
import android.widget.TextView;

import com.gartefen.main.R;

public class FeedBinding {

    @BindingAdapter("emptyProducts")
    public static void bindEmptyProducts(TextView view, boolean bind) {
        if (bind) {
            view.setText(R.string.empty_feed);
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.box_big_gray, 0, 0);
        }
    }
}
