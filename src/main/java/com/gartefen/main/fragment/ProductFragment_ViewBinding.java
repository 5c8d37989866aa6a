/*
 * Binds the views of a product screen into the fields of a ProductFragment, and later clears them.
 * The constructor looks up each view by resource id inside the given source view and stores it in
 * the matching field on the target. Where a field needs a specific widget class, the view is cast
 * to that class. unbind sets every one of those fields back to null and drops the target
 * reference. Build it once, after the layout exists, and call unbind exactly once afterwards,
 * because a second call throws IllegalStateException.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;
import com.gartefen.main.view.RatingBar;
import com.gartefen.main.view.ViewIndicators;
import com.gartefen.main.view.WrapViewPager;

/**
 * Generic over T so that the same binding works for ProductFragment and for any of its subclasses.
 */
public class ProductFragment_ViewBinding<T extends ProductFragment> implements Unbinder {
  /**
   * Kept so that unbind can reach the bound fields. Null means the bindings have already been
   * cleared, and unbind checks for exactly that.
   */
  protected T target;

  /**
   * Must run on the UI thread. Each lookup is required: Butterknife's Utils throws
   * IllegalStateException when an id is missing from source, using the quoted "field '…'" text in
   * the message. The AsType variants also fail when the found view is not of the given class.
   */
  @UiThread
  public ProductFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Lookups without a class argument return a plain View, so the fragment's field for them must
    // be typed as View or a supertype.
    target.scrollView = Utils.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    // The field name and the resource id do not have to match (addToCart comes from
    // addToCartView). This line is the only place that links them, so renaming either side means
    // editing here.
    target.addToCart = Utils.findRequiredViewAsType(source, R.id.addToCartView, "field 'addToCart'", Button.class);
    target.buy = Utils.findRequiredViewAsType(source, R.id.buyView, "field 'buy'", Button.class);
    target.imageViewPager = Utils.findRequiredViewAsType(source, R.id.imageViewPager, "field 'imageViewPager'", ViewPager.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.priceTextView, "field 'priceTextView'", TextView.class);
    target.likeCountTextView = Utils.findRequiredViewAsType(source, R.id.likeCountTextView, "field 'likeCountTextView'", TextView.class);
    target.likeView = Utils.findRequiredView(source, R.id.likeView, "field 'likeView'");
    target.favoritesImageView = Utils.findRequiredViewAsType(source, R.id.favoritesImageView, "field 'favoritesImageView'", ImageView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionTextView'", TextView.class);
    target.promotionView = Utils.findRequiredView(source, R.id.promotionView, "field 'promotionView'");
    target.pendingPriceTextView = Utils.findRequiredViewAsType(source, R.id.pendingPriceTextView, "field 'pendingPriceTextView'", TextView.class);
    target.priceHolderTextView = Utils.findRequiredViewAsType(source, R.id.priceHolderTextView, "field 'priceHolderTextView'", TextView.class);
    target.timeTextView = Utils.findRequiredViewAsType(source, R.id.timeTextView, "field 'timeTextView'", TextView.class);
    target.percentTextView = Utils.findRequiredViewAsType(source, R.id.percentTextView, "field 'percentTextView'", TextView.class);
    target.untilHolderTextView = Utils.findRequiredViewAsType(source, R.id.untilHolderTextView, "field 'untilHolderTextView'", TextView.class);
    target.crossView = Utils.findRequiredView(source, R.id.crossView, "field 'crossView'");
    target.archiveView = Utils.findRequiredView(source, R.id.archiveView, "field 'archiveView'");
    target.archiveTextView = Utils.findRequiredViewAsType(source, R.id.archiveTextView, "field 'archiveTextView'", TextView.class);
    target.goToActiveTextView = Utils.findRequiredViewAsType(source, R.id.goToActiveTextView, "field 'goToActiveTextView'", TextView.class);
    target.shareImageView = Utils.findRequiredView(source, R.id.shareImageView, "field 'shareImageView'");
    target.sellerCardView = Utils.findRequiredView(source, R.id.sellerCardView, "field 'sellerCardView'");
    target.editImageView = Utils.findRequiredViewAsType(source, R.id.editImageView, "field 'editImageView'", ImageView.class);
    target.eyeImageView = Utils.findRequiredViewAsType(source, R.id.eyeImageView, "field 'eyeImageView'", ImageView.class);
    target.deleteImageView = Utils.findRequiredViewAsType(source, R.id.deleteImageView, "field 'deleteImageView'", ImageView.class);
    // Custom view classes such as ViewIndicators, WrapViewPager and RatingBar are checked the same
    // way as platform widgets, so the layout must declare exactly those classes, or subclasses of
    // them, under these ids.
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.pageIndicator, "field 'pageIndicator'", ViewIndicators.class);
    target.promotionMarksExtraView = Utils.findRequiredView(source, R.id.promotionMarksExtraView, "field 'promotionMarksExtraView'");
    target.productCount = Utils.findRequiredView(source, R.id.productCount, "field 'productCount'");
    target.productCountEditText = Utils.findRequiredViewAsType(source, R.id.productCountEditText, "field 'productCountEditText'", EditText.class);
    target.decreaseCountTextView = Utils.findRequiredViewAsType(source, R.id.decreaseCountTextView, "field 'decreaseCountTextView'", TextView.class);
    target.increaseCountTextView = Utils.findRequiredViewAsType(source, R.id.increaseCountTextView, "field 'increaseCountTextView'", TextView.class);
    target.pendingPriceView = Utils.findRequiredView(source, R.id.pendingPriceView, "field 'pendingPriceView'");
    target.colorsRecyclerView = Utils.findRequiredViewAsType(source, R.id.colorsRecyclerView, "field 'colorsRecyclerView'", RecyclerView.class);
    target.colorsTitleTextView = Utils.findRequiredViewAsType(source, R.id.colorsTitleTextView, "field 'colorsTitleTextView'", TextView.class);
    target.colorSelectView = Utils.findRequiredView(source, R.id.colorSelectView, "field 'colorSelectView'");
    target.sizeSelectView = Utils.findRequiredView(source, R.id.sizeSelectView, "field 'sizeSelectView'");
    target.sizesRecyclerView = Utils.findRequiredViewAsType(source, R.id.sizesRecyclerView, "field 'sizesRecyclerView'", RecyclerView.class);
    target.sizeTypeRecyclerView = Utils.findRequiredViewAsType(source, R.id.sizeTypeRecyclerView, "field 'sizeTypeRecyclerView'", RecyclerView.class);
    // Another case where the id and the field differ: the snake_case id bottom_sheet feeds the
    // field bottomSheet, just as toolbar_main feeds mainToolbar further down.
    target.bottomSheet = Utils.findRequiredView(source, R.id.bottom_sheet, "field 'bottomSheet'");
    target.details = Utils.findRequiredViewAsType(source, R.id.details, "field 'details'", TextView.class);
    target.checkout = Utils.findRequiredViewAsType(source, R.id.checkoutView, "field 'checkout'", Button.class);
    target.shoppingView = Utils.findRequiredView(source, R.id.shoppingView, "field 'shoppingView'");
    target.sellerCardPager = Utils.findRequiredViewAsType(source, R.id.sellerCardPager, "field 'sellerCardPager'", WrapViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.shade = Utils.findRequiredView(source, R.id.shade, "field 'shade'");
    target.mainToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'mainToolbar'", Toolbar.class);
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.ratingView = Utils.findRequiredView(source, R.id.ratingView, "field 'ratingView'");
    target.reviewTextView = Utils.findRequiredViewAsType(source, R.id.reviewTextView, "field 'reviewTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or an unbind after the target was cleared, fails here loudly instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field stops the fragment from holding on to views from a hierarchy that is
    // being destroyed. Any field bound in the constructor needs a matching line in this list.
    target.scrollView = null;
    target.addToCart = null;
    target.buy = null;
    target.imageViewPager = null;
    target.nameTextView = null;
    target.priceTextView = null;
    target.likeCountTextView = null;
    target.likeView = null;
    target.favoritesImageView = null;
    target.descriptionTextView = null;
    target.promotionView = null;
    target.pendingPriceTextView = null;
    target.priceHolderTextView = null;
    target.timeTextView = null;
    target.percentTextView = null;
    target.untilHolderTextView = null;
    target.crossView = null;
    target.archiveView = null;
    target.archiveTextView = null;
    target.goToActiveTextView = null;
    target.shareImageView = null;
    target.sellerCardView = null;
    target.editImageView = null;
    target.eyeImageView = null;
    target.deleteImageView = null;
    target.pageIndicator = null;
    target.promotionMarksExtraView = null;
    target.productCount = null;
    target.productCountEditText = null;
    target.decreaseCountTextView = null;
    target.increaseCountTextView = null;
    target.pendingPriceView = null;
    target.colorsRecyclerView = null;
    target.colorsTitleTextView = null;
    target.colorSelectView = null;
    target.sizeSelectView = null;
    target.sizesRecyclerView = null;
    target.sizeTypeRecyclerView = null;
    target.bottomSheet = null;
    target.details = null;
    target.checkout = null;
    target.shoppingView = null;
    target.sellerCardPager = null;
    target.tabLayout = null;
    target.shade = null;
    target.mainToolbar = null;
    target.ratingBar = null;
    target.ratingView = null;
    target.reviewTextView = null;

    // Cleared last, so the guard above detects a repeated call.
    this.target = null;
  }
}
