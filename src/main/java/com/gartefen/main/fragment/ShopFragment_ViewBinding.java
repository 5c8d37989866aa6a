/*
 * Connects each @BindView field of ShopFragment to the view with the matching id inside the
 * inflated root, and clears those fields again on unbind. The constructor does every lookup
 * through ButterKnife's Utils, where the AsType variants also cast the view to the field's
 * declared type. The description string passed with each lookup names the field, so a failure
 * report for a view that cannot be found shows which field was affected. unbind reverses the work
 * by setting every field back to null and then dropping the target reference.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;
import com.gartefen.main.view.RatingBar;

public class ShopFragment_ViewBinding<T extends ShopFragment> implements Unbinder {
  /**
   * Fragment whose fields are filled; it is set to null by unbind and checked there to detect a
   * second call.
   */
  protected T target;

  /**
   * Runs on the UI thread with the root view from onCreateView; a view missing from that layout
   * makes the lookup fail while the fragment is binding its views.
   */
  @UiThread
  public ShopFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_layout, "field 'toolbar'", CollapsingToolbarLayout.class);
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.descriptionEditText = Utils.findRequiredViewAsType(source, R.id.descriptionTextView, "field 'descriptionEditText'", TextView.class);
    target.shopImageView = Utils.findRequiredViewAsType(source, R.id.shopImageView, "field 'shopImageView'", ImageView.class);
    target.shopPaymentMark = Utils.findRequiredView(source, R.id.shopPaymentMark, "field 'shopPaymentMark'");
    target.backgroundImageView = Utils.findRequiredViewAsType(source, R.id.backgroundImageView, "field 'backgroundImageView'", ImageView.class);
    target.message = Utils.findRequiredView(source, R.id.message, "field 'message'");
    target.phone = Utils.findRequiredView(source, R.id.phone, "field 'phone'");
    target.location = Utils.findRequiredView(source, R.id.location, "field 'location'");
    target.followView = Utils.findRequiredView(source, R.id.followView, "field 'followView'");
    target.productCountTextView = Utils.findRequiredViewAsType(source, R.id.productCountTextView, "field 'productCountTextView'", TextView.class);
    target.shareImageView = Utils.findRequiredViewAsType(source, R.id.shareImageView, "field 'shareImageView'", ImageView.class);
    target.followersCountTextView = Utils.findRequiredViewAsType(source, R.id.followersCountTextView, "field 'followersCountTextView'", TextView.class);
    target.followTextView = Utils.findRequiredViewAsType(source, R.id.followTextView, "field 'followTextView'", TextView.class);
    target.paymentContainer = Utils.findRequiredView(source, R.id.paymentContainer, "field 'paymentContainer'");
    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
    target.ratingView = Utils.findRequiredView(source, R.id.ratingView, "field 'ratingView'");
    target.reviewTextView = Utils.findRequiredViewAsType(source, R.id.reviewTextView, "field 'reviewTextView'", TextView.class);
    target.shopTextView = Utils.findRequiredViewAsType(source, R.id.shopTextView, "field 'shopTextView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.paymentMark = Utils.findRequiredView(source, R.id.paymentMark, "field 'paymentMark'");
    target.shopHeader = Utils.findRequiredView(source, R.id.shopHeader, "field 'shopHeader'");
    target.shopView = Utils.findRequiredView(source, R.id.shopView, "field 'shopView'");
    target.shopProducts = Utils.findRequiredView(source, R.id.shopProducts, "field 'shopProducts'");
    target.shopStickyHeader = Utils.findRequiredView(source, R.id.shopStickyHeader, "field 'shopStickyHeader'");
  }

  /**
   * Must run on the same instance only once; callers that override it have to call this version as
   * well.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Setting the fields to null releases this fragment's references to the old view hierarchy;
    // any code that touches them after this point will find null.
    target.appBarLayout = null;
    target.toolbar = null;
    target.nameTextView = null;
    target.descriptionEditText = null;
    target.shopImageView = null;
    target.shopPaymentMark = null;
    target.backgroundImageView = null;
    target.message = null;
    target.phone = null;
    target.location = null;
    target.followView = null;
    target.productCountTextView = null;
    target.shareImageView = null;
    target.followersCountTextView = null;
    target.followTextView = null;
    target.paymentContainer = null;
    target.ratingBar = null;
    target.ratingView = null;
    target.reviewTextView = null;
    target.shopTextView = null;
    target.imageView = null;
    target.paymentMark = null;
    target.shopHeader = null;
    target.shopView = null;
    target.shopProducts = null;
    target.shopStickyHeader = null;

    // Cleared last, so the guard above rejects any later call to unbind.
    this.target = null;
  }
}
