/*
 * Adds the light typeface to NormalEditText, keeping its error markers and password eye toggle.
 * Each constructor first runs the parent's setup, then applies the typeface through ViewHelper,
 * passing the XML attributes when present.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gartefen.main.App;
import com.gartefen.main.util.helper.ViewHelper;

public class LightEditText extends NormalEditText {

    public LightEditText(Context context) {
        super(context);
        ViewHelper.initTypeface(this, null, App.getTypefaceLight(context));
    }

    public LightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewHelper.initTypeface(this, attrs, App.getTypefaceLight(context));
    }

    public LightEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewHelper.initTypeface(this, attrs, App.getTypefaceLight(context));
    }
}
