/*
 * Holds a fixed array of watchers that copy values from incoming responses into local storages and
 * the data cache. The profile watcher updates the favorites and subscription counts and saves the
 * shop id. The product watcher stores the favorite flag, like flag and like count for each
 * product. The shop watcher stores the product counter. The reviewed watcher splits reviewed
 * objects into shop and product lists and caches each one. All four use background-thread mode, so
 * their storage writes never run on the main thread.
 */
package com.gartefen.main.util.reactive;

import android.support.annotation.NonNull;

import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.ReviewedObjectsResponse;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.model.response.ShopResponse;
import com.gartefen.main.storage.CountersStorage;
import com.gartefen.main.storage.FavoritesStorage;
import com.gartefen.main.storage.LikeStorage;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.log.Log;

public class StaticWatchers {

    /**
     * The element type is the wildcard Watcher<?>, so watchers of different response types fit in
     * one array. Each anonymous subclass overrides onData, which data() calls only with non-null
     * values.
     */
    public static final Watcher<?>[] WATCHERS = new Watcher[]{
            // profile reaction
            new Watcher<ProfileResponse>(Path.PROFILE) {

                @Override
                public void onData(@NonNull ProfileResponse data) {
                    FavoritesStorage.setCount(data.getFavoritesCount());
                    CountersStorage.SUBSCRIPTION.set(data.getSubscriptionsCount());

                    // Saves the shop id from the latest profile response in Data under SHOP then
                    // ID.
                    Data.save(data.getShopId(), Path.SHOP, Path.ID);
                    Log.d("STATIC", "Profile action done");
                }
            }.mode(Watcher.BACKGROUND_THREAD)
            ,
            // product card action response
            new Watcher<ProductCardResponse>(Path.PRODUCT, Path.allId()) {

                @Override
                public void onData(@NonNull ProductCardResponse data) {
                    // All three writes use the product id from the response as the key, so each
                    // product keeps its own favorite flag, like flag and like count.
                    FavoritesStorage.set(data.getId(), data.isFavorite());
                    LikeStorage.set(data.getId(), data.isLiked());
                    LikeStorage.saveCount(data.getId(), data.getLikeAmount());
                    Log.d("STATIC", "Product " + data.getId() + " action done");
                }
            }.mode(Watcher.BACKGROUND_THREAD)
            ,
            // shop info action response
            new Watcher<ShopResponse>(Path.SHOP) {

                @Override
                public void onData(@NonNull ShopResponse data) {
                    CountersStorage.PRODUCT_COUNT.set(data.getAdvCount());
                    Log.d("STATIC", "Shop action done");
                }
            }.mode(Watcher.BACKGROUND_THREAD)
            ,
            // reviewed response
            new Watcher<ReviewedObjectsResponse>(Path.PROFILE, Path.REVIEWED_OBJECT) {

                @Override
                public void onData(@NonNull ReviewedObjectsResponse data) {
                    List<ObjectOfReview> shops = new ArrayList<>();
                    List<ObjectOfReview> products = new ArrayList<>();

                    // Entities of type ADV go to the product list and SHOP to the shop list; any
                    // other type is dropped. For example, results [ADV, SHOP, ADV] give two
                    // products and one shop.
                    for (ObjectOfReview objectOfReview : data.getResult()) {
                        if (ObjectOfReview.Type.ADV == objectOfReview.getEntityType()) {
                            products.add(objectOfReview);
                        } else if (ObjectOfReview.Type.SHOP == objectOfReview.getEntityType()) {
                            shops.add(objectOfReview);
                        }
                    }

                    // Both lists are saved even when empty. If getResult() returns null, the loop
                    // above throws, data() catches and logs it, and nothing is cached.
                    Data.saveToCache(products, Path.PRODUCT, Path.REVIEWED_OBJECT);
                    Data.saveToCache(shops, Path.SHOP, Path.REVIEWED_OBJECT);
                    Log.d("STATIC", "Reviewed action done");
                }
            }.mode(Watcher.BACKGROUND_THREAD)
    };
}
