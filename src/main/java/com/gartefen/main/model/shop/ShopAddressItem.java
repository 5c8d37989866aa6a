/*
 * List row of view type SHOP_ADDRESS that carries one ShopAddress, passed to the constructor and
 * returned unchanged by getAddress.
 */
package com.gartefen.main.model.shop;

import com.gartefen.main.model.ShopAddress;

public class ShopAddressItem extends ShopData {
    private final ShopAddress mAddress;

    @Override
    public String toString() {
        // Text comes straight from the wrapped address.
        return mAddress.toString();
    }

    public ShopAddress getAddress() {
        return mAddress;
    }

    public ShopAddressItem(ShopAddress address) {
        super(SHOP_ADDRESS);
        mAddress = address;
    }

}
