/*
 * Base for shop list rows: each subclass fixes one of the four constants below as the value
 * getViewType returns.
 */
package com.gartefen.main.model.shop;

public class ShopData {
    protected final int mType;

    public ShopData(int type) {
        mType = type;
    }

    public static final int SHOP_HEADER = 1;
    public static final int SHOP_ADDRESS = 2;
    public static final int SHOP_ADDRESS_ADD = 3;
    public static final int SHOP_FOOTER = 4;

    public int getViewType() {
        return mType;
    }
}
