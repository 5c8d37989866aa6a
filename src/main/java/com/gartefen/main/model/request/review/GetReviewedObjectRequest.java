/*
 * Builds a call for a single reviewed entity, sending its identifier as "id" and its
 * ObjectOfReview.Type as "entityType".
 */
package com.gartefen.main.model.request.review;

import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.request.Request;

public class GetReviewedObjectRequest extends Request<ObjectOfReview> {

    public GetReviewedObjectRequest(String identity, ObjectOfReview.Type type) {
        super("/totalk/TotalkService:getEntity");
        addProperty("id", identity);
        addProperty("entityType", type);
    }
}
