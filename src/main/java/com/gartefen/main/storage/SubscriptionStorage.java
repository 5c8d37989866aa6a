/*
 * Keeps the shop-subscription and shop-subscriber lists in an in-memory map under four fixed keys,
 * with id lists and id-to-profile maps stored separately. The list getters join the two: they walk
 * the id list in its order and look each id up in the info map, using an id-only placeholder when
 * info is missing. The private getters return shallow copies, so a caller's edits to the result do
 * not reach the cache. The subscriber side holds one shop at a time, tagged with that shop's id.
 */
package com.gartefen.main.storage;

import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.model.response.SmallProfileResponse;

import java.util.ArrayList;
import java.util.HashMap;

import xyz.truenight.utils.ConcurrentHashMap;

public class SubscriptionStorage {

    private static final String SHOP_ID_LIST = "shopIdList";
    private static final String SHOP_MAP = "shopMap";

    private static final String USER_ID_LIST = "userIdList";
    private static final String USER_MAP = "userMap";

    /**
     * Values of different types share this map; each key always holds the type its setter writes,
     * which the casts in the getters rely on.
     */
    private static final ConcurrentHashMap<Object, Object> CACHE = new ConcurrentHashMap<>();

    public static void setSubscriptions(ArrayList<String> shopIdList) {
        SubscriptionStorage.CACHE.put(SHOP_ID_LIST, shopIdList);
    }

    public static void setSubscriptionInfoMap(HashMap<String, ShopResponse> shopMap) {
        SubscriptionStorage.CACHE.put(SHOP_MAP, shopMap);
    }

    private static ArrayList<String> getSubscriptions() {
        ArrayList<String> shopIdList = null;
        // Copying keeps later changes to the returned list from touching the cached one; null
        // means no list has been set.
        ArrayList<String> cacheShopIdList = (ArrayList) SubscriptionStorage.CACHE.get(SHOP_ID_LIST);
        if (cacheShopIdList != null) {
            shopIdList = new ArrayList<>(cacheShopIdList);
        }
        return shopIdList;
    }

    private static HashMap<String, ShopResponse> getSubscriptionInfoMap() {
        HashMap<String, ShopResponse> shopMap = null;
        HashMap<String, ShopResponse> cachedShopMap = (HashMap) SubscriptionStorage.CACHE.get(SHOP_MAP);
        if (cachedShopMap != null) {
            shopMap = new HashMap<>(cachedShopMap);
        }
        return shopMap;
    }

    /**
     * Returns null only when no id list was set; an info map that was never set is treated as
     * empty, so every entry becomes a placeholder. For example, ids [a, b] with info for a alone
     * give [info a, ShopResponse(b)].
     */
    public static ArrayList<ShopResponse> getSubscriptionList() {
        ArrayList<String> shopIdList = SubscriptionStorage.getSubscriptions();
        ArrayList<ShopResponse> list = null;
        if (shopIdList != null) {
            HashMap<String, ShopResponse> shopMap = SubscriptionStorage.getSubscriptionInfoMap();
            if (shopMap == null) {
                shopMap = new HashMap<>();
            }
            list = new ArrayList<>();
            for (String shopId : shopIdList) {
                ShopResponse shopResponse = shopMap.get(shopId);
                if (shopResponse == null) {
                    // The placeholder carries only the id, so the list length and order always
                    // match the id list.
                    shopResponse = new ShopResponse(shopId);
                }
                list.add(shopResponse);
            }
        }
        return list;
    }

    public void addSubscription() {

    }

    public void removeSubscription() {

    }

    /**
     * Replaces any previous shop's subscribers; only the most recent shop is kept.
     */
    public static void setSubscribers(String shopId, ArrayList<String> userIdList) {
        SubscriptionStorage.CACHE.put(USER_ID_LIST, new ShopSubscribers(shopId, userIdList));
    }

    public static void setSubscriberInfoMap(HashMap<String, SmallProfileResponse> userMap) {
        SubscriptionStorage.CACHE.put(USER_MAP, userMap);
    }

    private static ArrayList<String> getSubscribers(String shopId) {
        ArrayList<String> userIdList = null;
        ShopSubscribers cacheShopSubscribers = (ShopSubscribers) SubscriptionStorage.CACHE.get(USER_ID_LIST);
        // A cached list for a different shop is ignored, so asking for shop B after setting shop A
        // gives null.
        if (cacheShopSubscribers != null && cacheShopSubscribers.shopId.equals(shopId)) {
            userIdList = new ArrayList<>(cacheShopSubscribers.subscribers);
        }
        return userIdList;
    }

    private static HashMap<String, SmallProfileResponse> getSubscriberInfoMap() {
        HashMap<String, SmallProfileResponse> userMap = null;
        HashMap<String, SmallProfileResponse> cachedUserMap = (HashMap) SubscriptionStorage.CACHE.get(USER_MAP);
        if (cachedUserMap != null) {
            userMap = new HashMap<>(cachedUserMap);
        }
        return userMap;
    }

    /**
     * Same join as getSubscriptionList: null when no list exists for this shop, and
     * SmallProfileResponse placeholders for users with no stored profile.
     */
    public static ArrayList<SmallProfileResponse> getSubscriberList(String shopId) {
        ArrayList<String> userIdList = SubscriptionStorage.getSubscribers(shopId);
        ArrayList<SmallProfileResponse> list = null;
        if (userIdList != null) {
            HashMap<String, SmallProfileResponse> userMap = SubscriptionStorage.getSubscriberInfoMap();
            if (userMap == null) {
                userMap = new HashMap<>();
            }
            list = new ArrayList<>();
            for (String userId : userIdList) {
                SmallProfileResponse smallProfileResponse = userMap.get(userId);
                if (smallProfileResponse == null) {
                    smallProfileResponse = new SmallProfileResponse(userId);
                }
                list.add(smallProfileResponse);
            }
        }
        return list;
    }

    /**
     * Pairs the subscriber ids with the shop they belong to, so getSubscribers can reject a stale
     * entry.
     */
    private static class ShopSubscribers {
        String shopId;
        ArrayList<String> subscribers;

        public ShopSubscribers(String shopId, ArrayList<String> subscribers) {
            this.shopId = shopId;
            this.subscribers = subscribers;
        }
    }
}
