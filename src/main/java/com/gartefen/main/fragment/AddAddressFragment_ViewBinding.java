/*
 * Binds the fragment's annotated view fields for ButterKnife. The constructor looks up each id in
 * the inflated root and stores the view in the matching field of the target, and unbind clears
 * those fields and drops the target reference.
 */
package com.gartefen.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lapism.searchview.SearchView;
import com.gartefen.main.R;
import com.gartefen.main.view.RegularEditText;

public class AddAddressFragment_ViewBinding<T extends AddAddressFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AddAddressFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A required lookup fails when the id is absent or the view has another type, and its message
    // names the field, such as 'searchView'.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'nameEditText'", RegularEditText.class);
    target.phoneEditText = Utils.findRequiredViewAsType(source, R.id.phoneEditText, "field 'phoneEditText'", RegularEditText.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.cancelButton, "field 'cancelButton'", Button.class);
    target.saveButton = Utils.findRequiredViewAsType(source, R.id.saveButton, "field 'saveButton'", Button.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.errorTextView, "field 'errorTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Because target is set to null at the end, a second unbind call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchView = null;
    target.nameEditText = null;
    target.phoneEditText = null;
    target.cancelButton = null;
    target.saveButton = null;
    target.errorTextView = null;

    this.target = null;
  }
}
