/*
 * Cart row holding one shop's payment options: the offered payment type codes and the one
 * currently selected, which can be changed in place.
 */
package com.gartefen.main.model.cart;

import java.util.List;

public class PaymentType extends CartData {

    public static final int CASH = 1;
    public static final int BANK_CARD = 2;


    /**
     * Not checked against mPaymentTypes; setCurrentPaymentType accepts any int.
     */
    private int mCurrentPaymentType;
    private List<Integer> mPaymentTypes;

    public PaymentType(String shopId, int paymentType, List<Integer> paymentTypes) {
        super(CART_PAYMENT_TYPE, shopId, EMPTY);
        mCurrentPaymentType = paymentType;
        mPaymentTypes = paymentTypes;
    }

    public int getCurrent() {
        return mCurrentPaymentType;
    }

    public void setCurrentPaymentType(int currentPaymentType) {
        mCurrentPaymentType = currentPaymentType;
    }

    public List<Integer> getPaymentTypes() {
        return mPaymentTypes;
    }

    /**
     * Maps a code to its name, e.g. 1 gives "CASH"; codes other than 1 and 2 give null.
     */
    public static String get(int type) {
        switch (type) {
            case CASH:
                return "CASH";
            case BANK_CARD:
                return "BANK_CARD";
            default:
                return null;

        }
    }
}
