/*
 * Builds a fetch of reviewed objects with a fixed endpoint and no properties added, typed to
 * ReviewedObjectsResponse.
 */
package com.gartefen.main.model.request.review;

import com.gartefen.main.model.ReviewedObjectsResponse;
import com.gartefen.main.model.request.Request;

public class ReviewedObjectsRequest extends Request<ReviewedObjectsResponse> {

    public ReviewedObjectsRequest() {
        super("/totalk/TotalkService:getReviewed");
        getProperties();
    }

}
