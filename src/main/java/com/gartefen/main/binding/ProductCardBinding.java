/*
 * Binding adapter that formats a product price into a TextView with ViewHelper.setAmount, passing
 * whether the current app user is a seller.
 */
package com.gartefen.main.binding;

import android.databinding.BindingAdapter;
import android.widget.TextView;

import com.gartefen.main.App;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.util.helper.ViewHelper;

public class ProductCardBinding {

    @BindingAdapter("price")
    public static void bindPrice(TextView view, MoneyAmount price) {
        ViewHelper.setAmount(view, price, App.getInstance().isSeller());
    }
}
