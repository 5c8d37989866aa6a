/*
 * Reuses the feed base to fetch the profile path with JSON mode on. Paging is inert here: next and
 * reset do nothing, and isFirstPage always reports true. The response type resolves to
 * ProfileResponse from the nearest generic superclass.
 */
package com.gartefen.main.model.request;

import com.gartefen.main.model.request.feed.GenericFeedRequest;
import com.gartefen.main.model.response.ProfileResponse;

public class ShopsForReviewRequest extends GenericFeedRequest<ProfileResponse> {

    public ShopsForReviewRequest() {
        super("/beta/profile/");
        setJson(true);
    }

    @Override
    public void next(long id) {
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isFirstPage() {
        return true;
    }
}
