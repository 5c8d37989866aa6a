/*
 * Fills the SummaryViewHolder fields of one summary row from its views by resource id, and clears
 * them again in unbind. ButterKnife.bind, called from the SummaryViewHolder constructor, finds
 * this class by name and runs the constructor. Each instance serves one target, and unbind may run
 * only once.
 */
package com.gartefen.main.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.gartefen.main.R;

public class CartAdapter$SummaryViewHolder_ViewBinding<T extends CartAdapter.SummaryViewHolder> implements Unbinder {
  /**
   * Holder whose fields are filled; unbind sets it to null, which marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public CartAdapter$SummaryViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from source or the view has another type;
    // the quoted field text names the field in that error.
    target.summaryPriceTextView = Utils.findRequiredViewAsType(source, R.id.summaryPriceTextView, "field 'summaryPriceTextView'", TextView.class);
    target.checkoutButton = Utils.findRequiredViewAsType(source, R.id.checkoutButton, "field 'checkoutButton'", Button.class);
    target.productCountTextView = Utils.findRequiredViewAsType(source, R.id.productCountTextView, "field 'productCountTextView'", TextView.class);
    // Plain View fields need no cast, so findRequiredView only checks that the view exists.
    target.secureView = Utils.findRequiredView(source, R.id.secureView, "field 'secureView'");
    target.commentView = Utils.findRequiredView(source, R.id.commentView, "field 'commentView'");
    target.commentTextView = Utils.findRequiredViewAsType(source, R.id.commentTextView, "field 'commentTextView'", TextView.class);
    target.emailView = Utils.findRequiredView(source, R.id.emailView, "field 'emailView'");
    target.emailTextView = Utils.findRequiredViewAsType(source, R.id.emailTextView, "field 'emailTextView'", TextView.class);
    target.phoneView = Utils.findRequiredView(source, R.id.phoneView, "field 'phoneView'");
    target.phoneTextView = Utils.findRequiredViewAsType(source, R.id.phoneTextView, "field 'phoneTextView'", TextView.class);
    target.nameView = Utils.findRequiredView(source, R.id.nameView, "field 'nameView'");
    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameTextView, "field 'nameTextView'", TextView.class);
    target.anonymousInfo = Utils.findRequiredView(source, R.id.anonymousInfo, "field 'anonymousInfo'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first call nulls target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.summaryPriceTextView = null;
    target.checkoutButton = null;
    target.productCountTextView = null;
    target.secureView = null;
    target.commentView = null;
    target.commentTextView = null;
    target.emailView = null;
    target.emailTextView = null;
    target.phoneView = null;
    target.phoneTextView = null;
    target.nameView = null;
    target.nameTextView = null;
    target.anonymousInfo = null;

    // Dropping the reference frees the holder and arms the check above for any later call.
    this.target = null;
  }
}
