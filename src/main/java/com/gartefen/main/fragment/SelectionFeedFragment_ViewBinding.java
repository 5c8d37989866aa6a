/*
 * Binds the two view fields of SelectionFeedFragment to views in an inflated layout and clears
 * them again. The constructor looks each view up by id with its expected type, and unbind nulls
 * both fields and the target, so a second unbind call throws IllegalStateException.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;

public class SelectionFeedFragment_ViewBinding<T extends SelectionFeedFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SelectionFeedFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.screenTitleTextView = Utils.findRequiredViewAsType(source, R.id.screenTitleTextView, "field 'screenTitleTextView'", TextView.class);
    target.mainToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mainToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.screenTitleTextView = null;
    target.mainToolbar = null;

    this.target = null;
  }
}
