/*
 * Builds a delete-review call that carries only the review id, under the key "id".
 */
package com.gartefen.main.model.request.review;

import com.gartefen.main.model.request.Request;

public class DeleteReviewRequest extends Request<Object> {

    public DeleteReviewRequest(String id) {
        super("/totalk/TotalkService:deleteReview");
        addProperty("id", id);
    }
}
