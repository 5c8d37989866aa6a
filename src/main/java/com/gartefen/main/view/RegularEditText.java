/*
 * An edit text field: each constructor first lets NormalEditText finish its own setup, then passes
 * this view, any XML attributes and the app's regular typeface to ViewHelper.initTypeface.
 */
package com.gartefen.main.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gartefen.main.App;
import com.gartefen.main.util.helper.ViewHelper;

public class RegularEditText extends NormalEditText {

	public RegularEditText(Context context) {
		super(context);
		// A view built from code has no AttributeSet, so null is passed in its place.
		ViewHelper.initTypeface(this, null, App.getTypefaceRegular(context));
	}

	public RegularEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewHelper.initTypeface(this, attrs, App.getTypefaceRegular(context));
	}

	public RegularEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ViewHelper.initTypeface(this, attrs, App.getTypefaceRegular(context));
	}
}
