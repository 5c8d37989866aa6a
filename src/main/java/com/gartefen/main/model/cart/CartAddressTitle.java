/*
 * Cart row that shows the delivery address heading for a shop, holding the chosen Address for the
 * view to render.
 */
package com.gartefen.main.model.cart;

import com.gartefen.main.model.Address;

public class CartAddressTitle extends CartData {

    /**
     * May be null; the constructor stores whatever it is given.
     */
    private final Address mAddress;

    public CartAddressTitle(String shopId, Address address) {
        super(CART_ADDRESS_TITLE, shopId, EMPTY);
        mAddress = address;
    }

    public Address getAddress() {
        return mAddress;
    }
}
