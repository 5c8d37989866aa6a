/*
 * Cart row marking where the address preview appears for one shop; it carries only its view type
 * and shop id.
 */
package com.gartefen.main.model.cart;

public class AddressPreview extends CartData {

    public AddressPreview(String shopId) {
        super(CART_ADDRESS_PREVIEW, shopId, EMPTY);
    }

}
