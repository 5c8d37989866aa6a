/*
 * Keeps favourite product ids in memory plus a separate favourite count. add and remove change
 * both and post CounterUpdated on the Bus. set changes only membership, setCount changes only the
 * count, and clear empties the set but leaves the count.
 */
package com.gartefen.main.storage;

import com.gartefen.main.eventbus.event.CounterUpdated;
import com.gartefen.main.util.Bus;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class FavoritesStorage {

    private static HashSet<String> msFavoriteSet = new HashSet<>();

    private static AtomicInteger msCountRef = new AtomicInteger(0);

    private FavoritesStorage() {
    }

    public static void setCount(int count) {
        msCountRef.set(count);
    }

    public static int getCount() {
        return msCountRef.get();
    }

    /**
     * The count moves on every call, even when the id was already present or absent, so it can
     * differ from the set's size.
     */
    public static void add(String productId) {
        msCountRef.incrementAndGet();
        msFavoriteSet.add(productId);
        Bus.instance().post(new CounterUpdated());
    }

    public static void remove(String productId) {
        msCountRef.decrementAndGet();
        msFavoriteSet.remove(productId);
        Bus.instance().post(new CounterUpdated());
    }

    public static void set(String id, boolean favorite) {
        if (favorite) {
            msFavoriteSet.add(id);
        } else {
            msFavoriteSet.remove(id);
        }
    }

    public static boolean contains(String id) {
        return msFavoriteSet.contains(id);
    }

    public static void clear() {
        msFavoriteSet.clear();
    }
}
