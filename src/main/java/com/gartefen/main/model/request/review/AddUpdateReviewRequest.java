/*
 * Builds the request that saves a review, choosing the add endpoint when the review's id is null
 * and the update endpoint otherwise; the whole review goes under "review" in both cases.
 */
package com.gartefen.main.model.request.review;

import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.Review;
import com.gartefen.main.model.request.Request;

public class AddUpdateReviewRequest extends Request<ObjectOfReview> {

    public AddUpdateReviewRequest(Review review) {
        if (review.getId() == null) {
            setUrl("/totalk/TotalkService:addReview");
        } else {
            setUrl("/totalk/TotalkService:updateReview");
        }
        addProperty("review", review);
    }
}
