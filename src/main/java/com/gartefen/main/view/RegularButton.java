/*
 * A compat button that applies the regular typeface through ViewHelper after the parent
 * constructor. It passes the XML attributes when present and null from the code-only constructor.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.gartefen.main.App;
import com.gartefen.main.util.helper.ViewHelper;

public class RegularButton extends AppCompatButton {

    public RegularButton(Context context) {
        super(context);
        ViewHelper.initTypeface(this, null, App.getTypefaceRegular(context));
    }

    public RegularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewHelper.initTypeface(this, attrs, App.getTypefaceRegular(context));
    }

    public RegularButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewHelper.initTypeface(this, attrs, App.getTypefaceRegular(context));
    }
}
