/*
 * Tracks in memory which items the current user liked and a like count per item, with no
 * persistence. add and remove toggle membership and move the count by one only when membership
 * actually changes. set toggles membership alone, and saveCount overwrites the count from outside.
 * clear wipes both.
 */
package com.gartefen.main.storage;

import com.gartefen.main.util.helper.FormatHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LikeStorage {
    private static Map<String, Long> msLikeAmountMap = new ConcurrentHashMap<>();
    private static HashSet<String> msLikeSet = new HashSet<>();

    private LikeStorage() {}

    public static void add(String itemId) {
        // Guarding on membership stops a repeated add from inflating the count: with count 5, the
        // first add gives 6 and a second add leaves 6.
        if (!msLikeSet.contains(itemId)) {
            msLikeSet.add(itemId);
            Long prevValue = msLikeAmountMap.get(itemId);
            if (prevValue != null) {
                msLikeAmountMap.put(itemId, prevValue + 1);
            } else {
                // An item with no known count starts at 1 on its first like.
                msLikeAmountMap.put(itemId, 1L);
            }
        }
    }

    /**
     * Changes membership only; counts stay as they are.
     */
    public static void set(String itemId, boolean liked) {
        if (liked) {
            msLikeSet.add(itemId);
        } else {
            msLikeSet.remove(itemId);
        }
    }

    public static void remove(String itemId) {
        if (LikeStorage.msLikeSet.contains(itemId)) {
            LikeStorage.msLikeSet.remove(itemId);
            Long prevValue = msLikeAmountMap.get(itemId);
            // Never drops below zero, and an item with no stored count keeps no count at all.
            if (prevValue != null && prevValue > 0) {
                msLikeAmountMap.put(itemId, prevValue - 1);
            }
        }
    }

    public static boolean contains(String itemId) {
        return msLikeSet.contains(itemId);
    }

    public static void saveCount(String itemId, long count) {
        msLikeAmountMap.put(itemId, count);
    }

    public static String getLikeAmount(String itemId) {
        Long likeAmount = msLikeAmountMap.get(itemId);
        // Returns null when no count has been saved or added, so callers can tell unknown from
        // zero.
        return likeAmount != null ? FormatHelper.formatCount(likeAmount, true) : null;
    }

    public static void clear() {
        msLikeAmountMap.clear();
        msLikeSet.clear();
    }
}
