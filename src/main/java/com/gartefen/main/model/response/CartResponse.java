/*
 * Holds carts parsed from "carts" with a timestamp, and answers whether any cart belongs to a
 * given shop.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Cart;

import java.util.List;

public class CartResponse extends Response {

    @SerializedName("carts")
    private List<Cart> mCartList;

    @SerializedName("timestamp")
    private long mTimestamp;

    public List<Cart> getCartList() {
        return mCartList;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * True as soon as one cart's shop id equals shopId; false for an empty list.
     */
    public boolean haveCartItems(String shopId) {
        boolean haveCartItems = false;
        for (Cart cart : getCartList()) {
            if (cart.getId().getShopId().equals(shopId)) {
                haveCartItems = true;
                break;
            }
        }
        return haveCartItems;
    }
}
