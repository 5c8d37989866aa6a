package com.gartefen.main.model.response;

import com.gartefen.main.model.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is filled from the "followers" key by field name.
 */
public class SubscribersResponse extends Response {
    List<Subscription> followers;

    public List<Subscription> getFollowing() {
        return followers;
    }


    /**
     * Returns one id per subscription, in order and with duplicates kept. followers must be
     * non-null.
     */
    public ArrayList<String> getShopIds() {
        ArrayList<String> shopIds = new ArrayList<>();
        for (Subscription subscription : followers) shopIds.add(subscription.getShopId());
        return shopIds;
    }

    public ArrayList<String> getUserIds() {
        ArrayList<String> shopIds = new ArrayList<>();
        for (Subscription subscription : followers) shopIds.add(subscription.getUserId());
        return shopIds;
    }
}
