/*
 * Data-less list row tagged with the SHOP_ADDRESS_ADD view type.
 */
package com.gartefen.main.model.shop;

public class ShopAddressAdd extends ShopData {

    public ShopAddressAdd() {
        super(SHOP_ADDRESS_ADD);
    }

}
