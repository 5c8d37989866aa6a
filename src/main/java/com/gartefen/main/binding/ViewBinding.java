/*
 * Binding adapters for a plain View: one sets a click listener, and one animates an expanded state
 * between height 0 and the display height minus a fixed 137dp band.
 */
package com.gartefen.main.binding;

import android.databinding.BindingAdapter;
import android.view.View;

import com.gartefen.main.animation.ExpandCollapseAnimation;
import com.gartefen.main.util.helper.ViewHelper;

public class ViewBinding {

    @BindingAdapter("onClick")
    public static void bindOnClick(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    @BindingAdapter("expended")
    public static void bindExpend(View view, boolean expend) {
        // The start height is the raw layout-params height, which is negative if the layout uses
        // MATCH_PARENT or WRAP_CONTENT.
        final int currentHeight = view.getLayoutParams().height;

        final int filtersBarHeight = ViewHelper.dpToPx(137.0F);
        final int maxLayoutHeight = ViewHelper.getDisplayHeight() - Math.round(filtersBarHeight);

        int toHeight = expend ? maxLayoutHeight : 0;
        // Animates only when the target height differs, so binding false on a view already at
        // height 0 does nothing.
        if (currentHeight != toHeight) {
            ExpandCollapseAnimation anim = new ExpandCollapseAnimation(view, 300, currentHeight, toHeight);
            view.startAnimation(anim);
        }
    }
}
