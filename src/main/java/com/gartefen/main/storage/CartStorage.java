/*
 * Process-wide cart cache holding the last CartResponse, a map of its items keyed by hash code,
 * and a running total of item counts. setCartData and setCartDataAsync replace the response and
 * rebuild map and total through calculate. setCartProductCount and clear then adjust them in
 * place. Each change republishes the total to Data under CART and TOTAL_COUNT.
 * setCartProductCount, clear and the total loop in calculate all lock on the CartStorage class.
 */
package com.gartefen.main.storage;

import android.os.Handler;
import android.os.Looper;

import com.gartefen.main.model.Cart;
import com.gartefen.main.model.Cart.Item;
import com.gartefen.main.model.response.CartResponse;
import com.gartefen.main.util.reactive.Data;
import com.gartefen.main.util.reactive.Path;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CartStorage {

    private static CartResponse msCart;

    private static Map<Integer, Item> msCartItems = new ConcurrentHashMap<>();

    private static volatile int msTotal;

    /**
     * Returns the started thread so a caller can interrupt it. msCart is set on the calling thread
     * before calculation begins, and onDataCalculated then runs on the new thread.
     */
    public static Thread setCartDataAsync(CartResponse cartResponse, final Runnable onDataCalculated) {
        msCart = cartResponse;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                calculate(onDataCalculated);
            }
        }, "Cart-calculate");
        thread.start();
        return thread;
    }

    public static void setCartData(CartResponse cartResponse, final Runnable onDataCalculated) {
        msCart = cartResponse;
        calculate(onDataCalculated);
    }

    private static void calculate(Runnable onDataCalculated) {
        // A null response leaves the map and total untouched and skips both the callback and the
        // publish.
        if (msCart != null) {
            msCartItems.clear();
            for (Cart cart : msCart.getCartList()) {
                // Items with equal hash codes share one key, so a later one replaces an earlier
                // one. Once the thread is interrupted, the remaining carts are skipped, but the
                // total, callback and publish still run.
                if (!Thread.currentThread().isInterrupted()) {
                    for (Item item : cart.getItems()) {
                        msCartItems.put(item.hashCode(), item);
                    }
                }
            }
            synchronized (CartStorage.class) {
                msTotal = 0;
                for (Item product : msCartItems.values()) {
                    msTotal += product.getCount();
                }
            }
            if (onDataCalculated != null) {
                onDataCalculated.run();
            }
            // The total is published from the main looper whichever thread did the calculation.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    maybeShowTotal();
                }
            });
        }
    }

    public static CartResponse getCart() {
        return msCart;
    }

    /**
     * Returns the live map, so later rebuilds and count changes show up in what the caller holds.
     */
    public static Map<Integer, Item> getCartItems() {
        return msCartItems;
    }

    public static int getTotal() {
        return msTotal;
    }

    /**
     * Returns how much the total changed. Example: an item at 3 set to 5 gives delta 2; an absent
     * item set to 4 is added with delta 4. A count of 0 keeps the entry, now with count 0.
     */
    public static synchronized int setCartProductCount(String productId, String skuId, int count) {
        int hashCode = Item.hashCode(productId, skuId);
        Item item = msCartItems.get(hashCode);
        int delta = count;
        if (item != null) {
            delta = count - item.getCount();
            item.setCount(count);
        } else {
            msCartItems.put(hashCode, new Item(productId, skuId, count));
        }
        msTotal += delta;
        maybeShowTotal();
        return delta;
    }

    public static int getCount(String id, String skuId) {
        Item item = msCartItems.get(Item.hashCode(id, skuId));
        return item != null ? item.getCount() : 0;
    }

    public static synchronized void clear() {
        msTotal = 0;
        msCartItems.clear();
        msCart = null;
        maybeShowTotal();
    }

    private static void maybeShowTotal() {
        Data.save(msTotal, Path.CART, Path.TOTAL_COUNT);
    }
}
