/*
 * Data-less list row tagged with the SHOP_HEADER view type.
 */
package com.gartefen.main.model.shop;

public class ShopHeader extends ShopData {

    public ShopHeader() {
        super(SHOP_HEADER);
    }

}
