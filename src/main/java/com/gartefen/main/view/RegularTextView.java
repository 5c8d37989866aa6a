/*
 * An AppCompat text view: each constructor first runs the superclass setup, then passes this view,
 * its XML attributes and the app's regular typeface to ViewHelper.initTypeface.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.gartefen.main.App;
import com.gartefen.main.util.helper.ViewHelper;

public class RegularTextView extends AppCompatTextView {

	public RegularTextView(Context context) {
		super(context);
		// A view built from code has no XML attributes to read, so null is passed.
		ViewHelper.initTypeface(this, null, App.getTypefaceRegular(context));
	}

	public RegularTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewHelper.initTypeface(this, attrs, App.getTypefaceRegular(context));
	}

	public RegularTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewHelper.initTypeface(this, attrs, App.getTypefaceRegular(context));
	}
}
