/*
 * Base for feeds whose next offset comes from the caller: updateFrom stores the given value, such
 * as 1234, as mFrom instead of adding PAGE_SIZE.
 */
package com.gartefen.main.model.request.feed;

import java.lang.reflect.Type;

public abstract class TimeFeedRequest extends FeedRequest {
    protected TimeFeedRequest() {
        super();
    }

    protected TimeFeedRequest(Type responseType) {
        super(responseType);
    }

    protected TimeFeedRequest(String url) {
        super(url);
    }

    protected TimeFeedRequest(String method, String url) {
        super(method, url);
    }

    @Override
    public void updateFrom(long data) {
        mFrom = data;
    }
}
