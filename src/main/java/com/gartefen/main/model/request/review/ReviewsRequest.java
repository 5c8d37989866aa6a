/*
 * Pages through the reviews of one entity: the constructor fixes entity type and id, mFrom tracks
 * the current offset, and each serialization rebuilds the query from that offset with PAGE_SIZE as
 * the limit.
 */
package com.gartefen.main.model.request.review;

import com.google.gson.JsonObject;
import com.gartefen.main.model.ObjectOfReview;
import com.gartefen.main.model.Review;
import com.gartefen.main.model.request.feed.GenericFeedRequest;
import com.gartefen.main.model.response.ReviewsResponse;

public class ReviewsRequest extends GenericFeedRequest<ReviewsResponse> {

    protected static final String JSON_FROM = "offset";
    protected static final String JSON_SIZE = "limit";

    public static final int PAGE_SIZE = 20;

    /**
     * Offset of the next page; it starts at 0, so a fresh request is on its first page.
     */
    protected long mFrom;

    public ReviewsRequest(String id, ObjectOfReview.Type type) {
        super("/totalk/TotalkService:getReviews");
        addProperty("entityType", type);
        addProperty("entityId", id);
    }

    @Override
    public String getPropertyString() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(JSON_FROM, mFrom);
        jsonObject.addProperty(JSON_SIZE, PAGE_SIZE);
        jsonObject.addProperty("type", Review.Type.REVIEW.toString());
        addProperty("reviewsQuery", jsonObject);
        return super.getPropertyString();
    }

    @Override
    public void next(long offset) {
        mFrom += PAGE_SIZE;
    }

    @Override
    public void reset() {
        mFrom = 0;
    }

    @Override
    public boolean isFirstPage() {
        return mFrom == 0;
    }
}
