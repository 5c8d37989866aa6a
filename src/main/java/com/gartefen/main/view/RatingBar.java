/*
 * Passes each standard view constructor straight to AppCompatRatingBar, so layouts can inflate it
 * with attributes and a default style; it adds no behaviour of its own.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.support.v7.widget.AppCompatRatingBar;
import android.util.AttributeSet;

/**
 * The rating bar of the product, shop and order cards.
 */
public class RatingBar extends AppCompatRatingBar {

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
