package com.gartefen.main.model;

/**
 * Links a user id to a shop id; the added value has no getter.
 */
public class Subscription {
    String shopId;
    String userId;

    String added;

    public String getShopId() {
        return shopId;
    }

    public String getUserId() {
        return userId;
    }
}
