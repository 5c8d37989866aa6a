/*
 * A compat text view that applies the light typeface through ViewHelper in every constructor. It
 * passes the XML attributes when there are any and null from the code-only constructor.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.gartefen.main.App;
import com.gartefen.main.util.helper.ViewHelper;

public class LightTextView extends AppCompatTextView {

    public LightTextView(Context context) {
        super(context);
        ViewHelper.initTypeface(this, null, App.getTypefaceLight(context));
    }

    public LightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewHelper.initTypeface(this, attrs, App.getTypefaceLight(context));
    }

    public LightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewHelper.initTypeface(this, attrs, App.getTypefaceLight(context));
    }
}
