/*
 * Fills the six view fields of SelectSizeFragment from the inflated layout and clears them again.
 * The constructor looks up each required view by id, casting it where a type is given. unbind
 * nulls the fields and the stored target, so a second call throws.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;

public class SelectSizeFragment_ViewBinding<T extends SelectSizeFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SelectSizeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised when a required view is missing or has
    // the wrong type.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    target.sizeSelectView = Utils.findRequiredView(source, R.id.sizeSelectView, "field 'sizeSelectView'");
    target.typeRecyclerView = Utils.findRequiredViewAsType(source, R.id.sizeTypeRecyclerView, "field 'typeRecyclerView'", RecyclerView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.sizesRecyclerView, "field 'recyclerView'", RecyclerView.class);
    target.clearTextView = Utils.findRequiredViewAsType(source, R.id.clearTextView, "field 'clearTextView'", TextView.class);
    target.applyTextView = Utils.findRequiredViewAsType(source, R.id.applyTextView, "field 'applyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.scrollView = null;
    target.sizeSelectView = null;
    target.typeRecyclerView = null;
    target.recyclerView = null;
    target.clearTextView = null;
    target.applyTextView = null;

    this.target = null;
  }
}
