/*
 * Connects SelectColorFragment's @BindView fields to views of its inflated layout and clears them
 * again. The constructor looks up each id under the source view and assigns the view to its field,
 * failing when a required view is missing or has the wrong type. unbind nulls the same fields and
 * may run only once.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;

public class SelectColorFragment_ViewBinding<T extends SelectColorFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SelectColorFragment_ViewBinding(T target, View source) {
    this.target = target;

    // colorSelectView is taken as a plain View, so only its presence is checked, not its type.
    target.colorSelectView = Utils.findRequiredView(source, R.id.colorSelectView, "field 'colorSelectView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.colorsRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.colorsTitleTextView, "field 'titleTextView'", TextView.class);
    target.clearTextView = Utils.findRequiredViewAsType(source, R.id.clearTextView, "field 'clearTextView'", TextView.class);
    target.applyTextView = Utils.findRequiredViewAsType(source, R.id.applyTextView, "field 'applyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.colorSelectView = null;
    target.recyclerView = null;
    target.titleTextView = null;
    target.clearTextView = null;
    target.applyTextView = null;

    this.target = null;
  }
}
