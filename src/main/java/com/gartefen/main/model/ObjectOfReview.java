/*
 * Gson model of a reviewed entity: its rating, review count, opinions and the user's own reviews,
 * plus helpers that turn its entity type and id into a route.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Route;

import java.util.List;
import java.util.Map;

public class ObjectOfReview {

    @SerializedName("id")
    private String mId;
    @SerializedName("entityType")
    private Type mEntityType;
    @SerializedName("rating")
    private float mRating;
    @SerializedName("reviews")
    private Count mReviews;
    @SerializedName("opinions")
    private Map mOpinions;
    @SerializedName("myReviews")
    private List<Review> mMyReviews;

    public String getId() {
        return mId;
    }


    public Type getEntityType() {
        return mEntityType;
    }

    public float getRating() {
        return mRating;
    }

    public Count getReviews() {
        return mReviews;
    }

    /**
     * Reads the total straight from the nested count, so it throws NullPointerException when the
     * "reviews" object was absent from the data.
     */
    public int getTotalCount() {
        return mReviews.total;
    }

    public Object getOpinions() {
        return mOpinions;
    }

    public List<Review> getMyReviews() {
        return mMyReviews;
    }

    public Route getEntityPath() {
        return mEntityType.getPath();
    }

    /**
     * Builds a two-part route: the type's path followed by a path made from this object's id.
     */
    public List<Route> getEntityFullPath() {
        return Route.route(getEntityPath(), Path.id(mId));
    }

    public static enum Type {
        ADV, SHOP;

        /**
         * Starts from PRODUCT so the result is never null; ADV maps to PRODUCT and SHOP to SHOP.
         */
        public Route getPath() {
            Route path = Path.PRODUCT;
            switch (this) {
                case ADV:
                    path = Path.PRODUCT;
                    break;
                case SHOP:
                    path = Path.SHOP;
                    break;
            }
            return path;
        }
    }

    private class Count {
        int total;
    }
}
