/*
 * Binding adapter that hands a toolbar and its back-click listener to ViewHelper.setToolbar, which
 * does the setup.
 */
package com.gartefen.main.binding;

import android.databinding.BindingAdapter;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gartefen.main.util.helper.ViewHelper;

public class ToolbarBinding {

    @BindingAdapter("backClick")
    public static void bindToolbar(Toolbar toolbar, View.OnClickListener listener) {
        ViewHelper.setToolbar(toolbar, listener);
    }
}
