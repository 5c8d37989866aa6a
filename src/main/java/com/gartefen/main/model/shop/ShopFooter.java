/*
 * Data-less list row tagged with the SHOP_FOOTER view type.
 */
package com.gartefen.main.model.shop;

public class ShopFooter extends ShopData {

    public ShopFooter() {
        super(SHOP_FOOTER);
    }

}
