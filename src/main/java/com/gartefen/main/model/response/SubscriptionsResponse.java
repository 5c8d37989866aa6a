package com.gartefen.main.model.response;

import com.gartefen.main.model.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is filled from the "following" key by field name.
 */
public class SubscriptionsResponse extends Response {
    List<Subscription> following;

    public List<Subscription> getFollowing() {
        return following;
    }


    /**
     * Returns one id per subscription, in order and with duplicates kept. following must be
     * non-null.
     */
    public ArrayList<String> getShopIds() {
        ArrayList<String> shopIds = new ArrayList<>();
        for (Subscription subscription : following) shopIds.add(subscription.getShopId());
        return shopIds;
    }

    public ArrayList<String> getUserIds() {
        ArrayList<String> shopIds = new ArrayList<>();
        for (Subscription subscription : following) shopIds.add(subscription.getUserId());
        return shopIds;
    }
}
