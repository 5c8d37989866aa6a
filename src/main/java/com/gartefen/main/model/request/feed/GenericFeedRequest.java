/*
 * Abstract request base with any response type that leaves paging to subclasses through
 * isFirstPage, next(offset) and reset; constructors only pass method and URL on to Request.
 */
package com.gartefen.main.model.request.feed;

import com.gartefen.main.model.request.Request;

public abstract class GenericFeedRequest<L> extends Request<L> {
    public GenericFeedRequest() {
    }

    public GenericFeedRequest(String method, String url) {
        super(method, url);
    }

    public GenericFeedRequest(String url) {
        super(url);
    }

    public abstract boolean isFirstPage();

    public abstract void next(long offset);

    public abstract void reset();
}
