/*
 * Turns a requested route into the server request that fills it. request() tests candidate path
 * patterns in a fixed order and runs only the first handler that matches. Most handlers build one
 * Request and pass it to Corretto with a Data.Saver or Data.ListSaver made for the same route.
 * shop() is the exception: it waits on the profile route's SYNC child and sends the shop request
 * only once the profile holds a shop id. Failure of the profile load is reported through a second
 * watcher on that SYNC path.
 */
package com.gartefen.main.util.reactive;

import android.support.annotation.Nullable;

import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.request.CategoryRequest;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.request.attributes.AttributesForSearchRequest;
import com.gartefen.main.model.request.feed.ProductsForReviewFeedRequest;
import com.gartefen.main.model.request.feed.SelectionsRequest;
import com.gartefen.main.model.request.offers.MainOffersRequest;
import com.gartefen.main.model.request.product.ProductCardRequest;
import com.gartefen.main.model.request.profile.AlienProfileRequest;
import com.gartefen.main.model.request.profile.OrderRequest;
import com.gartefen.main.model.request.profile.ProfileRequest;
import com.gartefen.main.model.request.review.GetReviewRequest;
import com.gartefen.main.model.request.review.GetReviewedObjectRequest;
import com.gartefen.main.model.request.review.ReviewedObjectsRequest;
import com.gartefen.main.model.request.shop.ShopRequest;
import com.gartefen.main.model.response.ErrorResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.server.Callback;
import com.gartefen.main.util.server.Corretto;

import java.util.List;

import xyz.truenight.utils.Utils;
import xyz.truenight.utils.interfaces.Mutate;

public class Loader {

    /**
     * Every member is static, so instances carry no state.
     */
    Loader() {
    }

    /**
     * if current data not satisfy, loading it
     */
    static void request(List<Route> route) {
        // The branches form an if/else chain, so when a route fits several patterns only the
        // earliest one fires. This is why the logged-in PROFILE and SHOP checks, which also pass
        // Credentials.isLoggedIn(), come before the PROFILE/id:all and SHOP/id:all checks.
        if (Data.shouldSync(Credentials.isLoggedIn(), route, Path.PROFILE)) {
            profile(route);
        } else if (Data.shouldSync(Credentials.isLoggedIn(), route, Path.SHOP)) {
            shop(route);
        } else if (Data.shouldSync(route, Path.SHOP, Path.allId())) {
            shopById(route);
        } else if (Data.shouldSync(route, Path.PROFILE, Path.allId())) {
            profileById(route);
        } else if (Data.shouldSync(route, Path.CATEGORIES)) {
            categories(route);
        } else if (Data.shouldSync(Credentials.isLoggedIn(), route, Path.PROFILE, Path.ORDER, Path.allId())) {
            order(route);
        } else if (Data.shouldSync(route, Path.PRODUCT, Path.allId())) {
            product(route);
        } else if (Data.shouldSync(route, Path.SELECTION)) {
            selection(route);
        } else if (Data.shouldSync(route, Path.PROFILE, Path.REVIEWED_OBJECT)) {
            objectsOfReview(route);
        } else if (Data.shouldSync(route, Path.ATTRIBUTES)) {
            attributesOfCategory(route);
        } else if (Data.shouldSync(route, Path.PRODUCT, Path.REVIEWED_OBJECT, Path.allId())) {
            advObjectOfReview(route);
        } else if (Data.shouldSync(route, Path.SHOP, Path.REVIEWED_OBJECT, Path.allId())) {
            shopObjectOfReview(route);
        } else if (Data.shouldSync(route, Path.REVIEW, Path.allId())) {
            review(route);
        } else if (Data.shouldSync(route, Path.PRODUCT, Path.OBJECT_FOR_REVIEW)) {
            objectsForReview(route);
        } else if (Data.shouldSync(route, Path.OFFER_MAIN)) {
            offerMain(route);
        }
    }

    private static void profileById(List<Route> route) {
        // Route.identity takes the last id segment with its prefix removed, e.g. [profile, id:9]
        // gives "9".
        load(new AlienProfileRequest(Route.identity(route)), new Data.Saver<>(true, route), route);
    }

    private static void objectsForReview(List<Route> route) {
        load(new ProductsForReviewFeedRequest(), new Data.Saver<>(true, route), route);
    }

    private static void review(List<Route> route) {
        load(new GetReviewRequest(Route.identity(route)), new Data.Saver<>(true, route), route);
    }

    private static void shopObjectOfReview(List<Route> route) {
        load(new GetReviewedObjectRequest(Route.identity(route), ObjectOfReview.Type.SHOP),
                new Data.Saver<>(true, route), route);
    }

    private static void advObjectOfReview(List<Route> route) {
        load(new GetReviewedObjectRequest(Route.identity(route), ObjectOfReview.Type.ADV),
                new Data.Saver<>(true, route), route);
    }

    private static void attributesOfCategory(List<Route> route) {
        load(new AttributesForSearchRequest(), new Data.Saver<>(true, route), route);
    }

    private static void objectsOfReview(List<Route> route) {
        load(new ReviewedObjectsRequest(), new Data.Saver<>(true, route), route);
    }

    private static void selection(List<Route> route) {
        load(new SelectionsRequest(), new Data.ListSaver<>(true, route), route);
    }

    private static void product(List<Route> route) {
        load(new ProductCardRequest(Route.identity(route)), new Data.Saver<>(true, route), route);
    }

    private static void order(List<Route> route) {
        load(new OrderRequest(Route.identity(route)), new Data.Saver<>(route), route);
    }

    private static void categories(List<Route> route) {
        load(new CategoryRequest(), new Data.Saver<>(route), route);
    }

    private static void shopById(List<Route> route) {
        load(new ShopRequest(Route.identity(route)), new Data.Saver<>(true, route), route);
    }

    private static void offerMain(List<Route> route) {
        load(new MainOffersRequest(), new Data.Saver<>(true, route), route);
    }

    /**
     * Marks the route as syncing before any request exists, because the shop id is only known
     * after the profile has loaded.
     */
    private static void shop(List<Route> route) {
        // sync this data
        Data.sync(route);

        dependsOn(
                new Mutate<Boolean, ProfileResponse>() {
                    @Override
                    public Boolean call(ProfileResponse data) {
                        // Without a shop id nothing is sent and false is returned, which makes
                        // dependsOn mark this route as aborted.
                        if (data.getShopId() != null) {
                            Corretto.send(new ShopRequest(data.getShopId()), new Data.Saver<>(route));
                            return true;
                        }
                        return false;
                    }
                },
                Path.PROFILE.toList(),
                route
        );
    }

    private static void profile(List<Route> route) {
        load(new ProfileRequest(), new Data.Saver<>(route), route);
    }

    /**
     * Every simple handler ends here. The callback receives the response for the route it was
     * built with.
     */
    private static void load(Request request, Callback callback, List<Route> route) {
        Corretto.send(request, callback);
    }

    /**
     * @param dependency compare data and start If finish
     */
    private static <T> void dependsOn(
            final Mutate<Boolean, T> start,
            final List<Route> dependency,
            final List<Route> route
    ) {
        // Listens on dependency plus SYNC. A null sync value is treated as the dependency having
        // finished loading, and only then is its data read.
        Watcher<Object> waitFor = new Watcher<Object>(dependency, Path.SYNC) {
            @Override
            public void onDataChanged(Object sync) {
                // if dependency is not loading, check if we can load data
                if (sync == null) {
                    T data = Data.get(dependency);
                    boolean abort = true;
                    if (data != null) {
                        // The route counts as started only when start reports true. Missing data
                        // or any other result leads to syncAborted.
                        if (Utils.safe(start.call(data))) {
                            abort = false;
                        }
                    }
                    if (abort) {
                        Data.syncAborted(route);
                    }
                    // Released after the first null sync, whether or not the load was started, so
                    // start runs at most once per watcher.
                    release();
                }
            }
        };
        waitFor.mode(1);
        // prepare drops a trailing SYNC from dependency, so the dependency is requested by its
        // data path.
        dependsOn(waitFor, route, prepare(dependency));
    }

    private static void dependsOn(Watcher<?> waitFor, List<Route> route) {
        // Derives the dependency from the watcher's own route, trimming SYNC the same way.
        List<Route> dependsOn = prepare(waitFor.route());
        dependsOn(waitFor, route, dependsOn);
    }

    private static List<Route> prepare(List<Route> origin) {
        // Only lists of two or more entries are trimmed, so a lone [sync] is returned unchanged.
        // Example: [profile, sync] becomes [profile].
        if (origin.size() >= 2) {
            if (Utils.equal(Utils.last(origin), Path.SYNC)) {
                origin = Utils.pullLast(origin);
            }
        }
        return origin;
    }

    private static void dependsOn(Watcher<?> waitFor, final List<Route> route, List<Route> dependsOn) {
        // request dependency first
        Reactive.request(dependsOn);

        // listen error response if dependency failed
        Watcher<?> fail = new Watcher<Object>(Route.route(dependsOn, Path.SYNC)) {
            @Override
            public void onDataChanged(@Nullable Object data) {
                if (data instanceof ErrorResponse) {
                    // если загрузка данных родителя окончилась неудачей, то отписываемся от данных
                    // и помечаем текущие данные, так чтоб они тоже больше не пытались обновиться
                    // <br>
                    // избавляемся от ситуации, если сторадж обновился после того как зависимые
                    // данные сообщили о неудаче
                    waitFor.release();
                    // Passes the error on to the dependent route, so it stops trying to update as
                    // well.
                    Data.syncAborted(route, (ErrorResponse) data);
                    release();
                } else if (data == null) {
                    release();
                }
            }
        }.mode(1);

        // Both watchers are subscribed only after the request was issued. fail goes first.
        fail.watch();

        waitFor.watch();
    }
}
