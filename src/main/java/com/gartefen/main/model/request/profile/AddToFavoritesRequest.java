/*
 * Builds a request that adds a product to favorites, or, with add false, switches the method to
 * DELETE to remove it.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class AddToFavoritesRequest extends Request {

    public AddToFavoritesRequest(String productId, boolean add) {
        super("/beta/favorites/" + productId, Response.class);
        if (!add) {
            setMethod("DELETE");
        }
    }
}
