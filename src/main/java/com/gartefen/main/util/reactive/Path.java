/*
 * Central set of Route constants that name the segments of stored-data paths. Typed segments
 * record their value type, either through a Class argument or through an anonymous subclass whose
 * generic type argument Route reads by reflection. The list constants join a parent segment such
 * as FEED or ANONYMOUS with a child segment. allId and id delegate to Route, and Builders assemble
 * attribute paths for a category.
 */
package com.gartefen.main.util.reactive;

import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.Category;
import com.gartefen.main.model.Gender;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.SortField;
import com.gartefen.main.model.response.AttributesForSearchResponse;
import com.gartefen.main.model.response.MainOffersResponse;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.model.response.ShopResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import xyz.truenight.utils.Utils;

public class Path {

    /**
     * Appended to a data path to reach that data's sync state. Loader watches [profile, sync] and
     * treats null there as loading finished.
     */
    public static final Route SYNC = Route.newRoute("sync");
    public static final Route ID = Route.newRoute("id");
    public static final Route<String> DATE = Route.newRoute("date", String.class);
    public static final Route<ProfileResponse> PROFILE = Route.newRoute("profile", ProfileResponse.class);
    public static final Route ANONYMOUS = Route.newRoute("anonymous");
    public static final Route<ShopResponse> SHOP = Route.newRoute("shop", ShopResponse.class);
    public static final Route CART = Route.newRoute("cart");
    public static final Route TOTAL_COUNT = Route.newRoute("total_count");
    public static final Route ADDRESS = Route.newRoute("address");
    public static final Route ORDER = Route.newRoute("order");
    public static final Route EDIT = Route.newRoute("edit");
    public static final Route PENDING = Route.newRoute("pending");
    public static final Route USER = Route.newRoute("user");
    public static final Route ROLE = Route.newRoute("role");
    /**
     * The empty braces make an anonymous subclass, so Route's reflective constructor captures
     * HashMap<String, String> as the type. A Class argument cannot express the generic parameters.
     */
    public static final Route COOKIES = new Route<HashMap<String, String>>("cookies") {
    };
    public static final Route LOGGED_IN = Route.newRoute("logged_in");
    public static final Route GCM_ID = Route.newRoute("gcm_id");
    public static final Route<Gender> GENDER = Route.newRoute("gender", Gender.class);
    public static final Route<String> BIRTHDAY = Route.newRoute("birthday", String.class);
    public static final Route<Set<UUID>> INTEREST = new Route<Set<UUID>>("interest") {
    };
    /**
     * Captured type is List<Category> with raw type List, read from the anonymous subclass.
     */
    public static final Route<List<Category>> CATEGORIES = new Route<List<Category>>("categories") {
    };
    public static final Route PRODUCT = Route.newRoute("product");
    public static final Route SELECTION = Route.newRoute("selection");
    public static final Route REVIEW = Route.newRoute("review");
    public static final Route OBJECT_FOR_REVIEW = Route.newRoute("object_for_review");
    public static final Route<List<ObjectOfReview>> REVIEWED_OBJECT = new Route<List<ObjectOfReview>>("reviewed_object") {
    };
    public static final Route<AttributesForSearchResponse> ATTRIBUTES = Route.newRoute("attributes", AttributesForSearchResponse.class);
    public static final Route<MainOffersResponse> OFFER_MAIN = Route.newRoute("offer_main", MainOffersResponse.class);
    public static final Route FEED = Route.newRoute("feed");
    /**
     * A two-segment path, rendered by Route.asString as "feed/category/". Route.toList returns a
     * fixed-size list, so these constants cannot be extended in place.
     */
    public static final List<Route> FEED_CATEGORY_ID = Route.toList(FEED, Route.newRoute("category", Integer.class));
    public static final List<Route> FEED_QUERY = Route.toList(FEED, Route.newRoute("query", String.class));
    public static final List<Route> FEED_SORT_FIELD = Route.toList(FEED, Route.newRoute("feed_sort_field", SortField.class));
    public static final List<Route> FEED_PRICE_FROM = Route.toList(FEED, Route.newRoute("feed_price_from", Integer.class));
    public static final List<Route> FEED_PRICE_TO = Route.toList(FEED, Route.newRoute("feed_price_to", Integer.class));
    public static final List<Route> FEED_FILTER_COLOR = Route.toList(FEED, Route.newRoute("feed_filter_color", Attribute.class));
    public static final List<Route> FEED_FILTER_SIZE = Route.toList(FEED, Route.newRoute("feed_filter_size", Attribute.class));
    public static final Route NAME = Route.newRoute("name");
    public static final Route PHONE = Route.newRoute("phone");
    public static final Route EMAIL = Route.newRoute("email");
    /**
     * Same pattern under ANONYMOUS: for example, this one reads as "anonymous/name/".
     */
    public static final List<Route> ANONYMOUS_NAME = Route.toList(ANONYMOUS, NAME);
    public static final List<Route> ANONYMOUS_PHONE = Route.toList(ANONYMOUS, Path.PHONE);
    public static final List<Route> ANONYMOUS_EMAIL = Route.toList(ANONYMOUS, Path.EMAIL);
    public static final List<Route> ANONYMOUS_ADDRESS = Route.toList(ANONYMOUS, Path.ADDRESS);
    public static final Route<?> APPLIED = Route.newRoute("apply");


    /**
     * Shared stateless builder, so one instance serves all callers.
     */
    public static final Builders.CategoryAttributeDict CATEGORY_ATTRIBUTE_DICT =
            new Builders.CategoryAttributeDict();

    /**
     * Gives the "id:all" segment. Route.same treats it as matching any id segment, which is how
     * Loader's patterns accept any concrete id.
     */
    public static Route allId() {
        return Route.allId();
    }

    /**
     * The argument is prefixed, so id("42") has data "id:42" and is flagged as an id segment.
     */
    public static Route id(String object) {
        return Route.id(object);
    }

    public static <T> Route<T> id(String object, Class<T> result) {
        return Route.id(object, result);
    }

    public static class Builders {

        public static class CategoryAttributeDict {

            /**
             * returns path <i>ATTRIBUTES/id:CATEGORY_ID</i>
             */
            public List<Route> get(int categoryId) {
                // Example: categoryId 5 becomes the segment "id:5", so the path reads
                // "attributes/id:5/".
                return get(Path.id(Utils.string(categoryId)));
            }

            /**
             * returns path <i>ATTRIBUTES/CATEGORY_ID</i>
             */
            public List<Route> get(Route categoryId) {
                // Gives a new two-element ListRoute on each call, starting with ATTRIBUTES.
                return Route.route(ATTRIBUTES, categoryId);
            }
        }
    }

}
