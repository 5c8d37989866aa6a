/*
 * Cart row holding one shop's delivery options: the offered type codes and the one currently
 * selected, which the UI can change in place.
 */
package com.gartefen.main.model.cart;

import java.util.List;

public class DeliveryType extends CartData {

    /**
     * Integer codes used both for the current selection and for the entries of the offered list.
     */
    public static final int PICKUP = 1; // самовывоз
    public static final int COURIER = 2; // курьер

    /**
     * Not checked against mDeliveryTypes, so it may hold a code the shop does not offer.
     */
    private int mCurrentDeliveryType;
    private List<Integer> mDeliveryTypes;

    public DeliveryType(String shopId, int deliveryType, List<Integer> deliveryTypes) {
        super(CART_DELIVERY_TYPE, shopId, EMPTY);
        mCurrentDeliveryType = deliveryType;
        mDeliveryTypes = deliveryTypes;
    }

    public int getCurrent() {
        return mCurrentDeliveryType;
    }

    public void setCurrentDeliveryType(int mCurrentDeliveryType) {
        this.mCurrentDeliveryType = mCurrentDeliveryType;
    }

    public List<Integer> getDeliveryTypes() {
        return mDeliveryTypes;
    }

    /**
     * Maps a code to its constant name, e.g. 2 gives "COURIER"; any unknown code gives null, so
     * callers must handle null.
     */
    public static String get(int type) {
        switch (type) {
            case PICKUP:
                return "PICKUP";
            case COURIER:
                return "COURIER";
            default:
                return null;
        }
    }

}
