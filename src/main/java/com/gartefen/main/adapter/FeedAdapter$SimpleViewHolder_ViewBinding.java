/*
 * Connects a FeedAdapter.SimpleViewHolder, or a subclass, to the views inside one inflated item
 * layout, and later breaks that link. The constructor runs first and fills each holder field by id
 * from the source view. unbind then sets those same fields back to null and drops the target, so a
 * second unbind fails. The holder code checks most of these fields for null because optional
 * lookups may leave them empty.
 */
package com.gartefen.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;
import com.gartefen.main.view.ViewIndicators;

public class FeedAdapter$SimpleViewHolder_ViewBinding<T extends FeedAdapter.SimpleViewHolder> implements Unbinder {
  /**
   * Holds the bound holder until unbind runs; a null value afterwards marks the binding as
   * cleared.
   */
  protected T target;

  /**
   * Must run on the UI thread. An optional lookup leaves its field null when the layout has no
   * view with that id. Only priceTextView and percentTextView use the required lookup, and
   * ButterKnife throws if either is missing.
   */
  @UiThread
  public FeedAdapter$SimpleViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imageViewPager = Utils.findOptionalViewAsType(source, R.id.imageViewPager, "field 'imageViewPager'", ViewPager.class);
    target.imageView = Utils.findOptionalViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.pageIndicator = Utils.findOptionalViewAsType(source, R.id.pageIndicator, "field 'pageIndicator'", ViewIndicators.class);
    target.shopTextView = Utils.findOptionalViewAsType(source, R.id.shopTextView, "field 'shopTextView'", TextView.class);
    target.shopImageView = Utils.findOptionalViewAsType(source, R.id.shopImageView, "field 'shopImageView'", ImageView.class);
    // Fields typed as plain View need no cast, so they use findViewById directly; they are also
    // null when the id is absent.
    target.shopPaymentMark = source.findViewById(R.id.shopPaymentMark);
    target.shopIconBorderView = source.findViewById(R.id.shopIconBorder);
    target.nameTextView = Utils.findOptionalViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.priceTextView, "field 'priceTextView'", TextView.class);
    target.likeCountTextView = Utils.findOptionalViewAsType(source, R.id.likeCountTextView, "field 'likeCountTextView'", TextView.class);
    target.shareImageView = Utils.findOptionalViewAsType(source, R.id.shareImageView, "field 'shareImageView'", ImageView.class);
    target.likeView = source.findViewById(R.id.likeView);
    target.addToCartView = source.findViewById(R.id.addToCartView);
    target.counter = Utils.findOptionalViewAsType(source, R.id.cartCountTextView, "field 'counter'", TextView.class);
    target.eyeImageView = Utils.findOptionalViewAsType(source, R.id.eyeImageView, "field 'eyeImageView'", ImageView.class);
    target.editImageView = Utils.findOptionalViewAsType(source, R.id.editImageView, "field 'editImageView'", ImageView.class);
    target.deleteImageView = Utils.findOptionalViewAsType(source, R.id.deleteImageView, "field 'deleteImageView'", ImageView.class);
    target.favoritesImageView = Utils.findOptionalViewAsType(source, R.id.favoritesImageView, "field 'favoritesImageView'", ImageView.class);
    target.promotionView = source.findViewById(R.id.promotionView);
    target.pendingPriceTextView = Utils.findOptionalViewAsType(source, R.id.pendingPriceTextView, "field 'pendingPriceTextView'", TextView.class);
    target.priceHolderTextView = Utils.findOptionalViewAsType(source, R.id.priceHolderTextView, "field 'priceHolderTextView'", TextView.class);
    target.timeTextView = Utils.findOptionalViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.percentTextView = Utils.findRequiredViewAsType(source, R.id.percentTextView, "field 'percentTextView'", TextView.class);
    target.untilHolderTextView = Utils.findOptionalViewAsType(source, R.id.untilHolderTextView, "field 'untilHolderTextView'", TextView.class);
    target.crossView = source.findViewById(R.id.crossView);
    target.shoppingCart = source.findViewById(R.id.shoppingCart);
  }

  /**
   * Subclasses that override this must call it, as CallSuper requires.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is read once into a local, so the null check and the clearing below act on the
    // same reference.
    T target = this.target;
    // A second unbind reaches this check with a null target and fails fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field lets the holder stop holding views from a layout it no longer shows.
    target.imageViewPager = null;
    target.imageView = null;
    target.pageIndicator = null;
    target.shopTextView = null;
    target.shopImageView = null;
    target.shopPaymentMark = null;
    target.shopIconBorderView = null;
    target.nameTextView = null;
    target.priceTextView = null;
    target.likeCountTextView = null;
    target.shareImageView = null;
    target.likeView = null;
    target.addToCartView = null;
    target.counter = null;
    target.eyeImageView = null;
    target.editImageView = null;
    target.deleteImageView = null;
    target.favoritesImageView = null;
    target.promotionView = null;
    target.pendingPriceTextView = null;
    target.priceHolderTextView = null;
    target.timeTextView = null;
    target.percentTextView = null;
    target.untilHolderTextView = null;
    target.crossView = null;
    target.shoppingCart = null;

    // Cleared last, so any later unbind throws at the check above.
    this.target = null;
  }
}
