/*
 * Reference to a product, with the time it was added, an optional promotion id and an optional
 * distance; it routes to the product path.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.reactive.Path;
import com.gartefen.main.util.reactive.Route;

import java.util.List;

public class ProductId implements Routable<ProductCardResponse> {

    @SerializedName("id")
    private String mId;
    @SerializedName("added")
    private long mAdded;
    @SerializedName("promoId")
    private String mPromoId;
    /**
     * Boxed so that data without a distance leaves it null; the constructor always sets it.
     */
    @SerializedName("distance")
    private Double mDistance;

    public ProductId(String id, long added, String promoId, double distance) {
        this.mId = id;
        this.mAdded = added;
        this.mPromoId = promoId;
        this.mDistance = distance;
    }

    @Override
    public String getId() {
        return mId;
    }

    public String getPromoId() {
        return mPromoId;
    }

    public long getAdded() {
        return mAdded;
    }

    /**
     * Formats the distance through FormatHelper, or returns null when it is absent.
     */
    public String getDistance() {
        return mDistance == null ? null : FormatHelper.formatDistance(mDistance);
    }

    @Override
    public List<Route> getRoute() {
        // The route holds only the product path; the id is exposed separately through getId.
        return Route.route(Path.PRODUCT);
    }

}
