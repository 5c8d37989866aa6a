/*
 * Order row with the delivery method, payment method and the order response that supplies the
 * address to show for one order.
 */
package com.gartefen.main.model.order;

import com.gartefen.main.model.response.OrderResponse;

public class OrderInfo extends OrderData {

    private final int mDeliveryType;
    /**
     * Holds the whole order response; getOrder returns it and the address is read from it.
     */
    private final OrderResponse mAddress;
    private final int mPaymentType;

    public OrderInfo(String id, int deliveryType, OrderResponse address, int paymentType) {
        super(ORDER_INFO, id);
        mDeliveryType = deliveryType;
        mAddress = address;
        mPaymentType = paymentType;
    }

    public int getPaymentType() {
        return mPaymentType;
    }

    public OrderResponse getOrder() {
        return mAddress;
    }

    public int getDeliveryType() {
        return mDeliveryType;
    }
}
