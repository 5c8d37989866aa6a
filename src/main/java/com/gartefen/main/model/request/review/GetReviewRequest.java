/*
 * Builds a call that fetches one review by id; its response type parameter is Review.
 */
package com.gartefen.main.model.request.review;

import com.gartefen.main.model.Review;
import com.gartefen.main.model.request.Request;

public class GetReviewRequest extends Request<Review> {

    public GetReviewRequest(String id) {
        super("/totalk/TotalkService:getReview");
        addProperty("id", id);
    }
}
