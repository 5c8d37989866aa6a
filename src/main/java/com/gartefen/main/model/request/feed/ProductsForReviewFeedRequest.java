/*
 * Pages delivered order products with GET, using FeedRequest's default paging and seed.
 */
package com.gartefen.main.model.request.feed;

public class ProductsForReviewFeedRequest extends FeedRequest {
    public ProductsForReviewFeedRequest() {
        super("GET", "/beta/customers/orders/delivered/products");
    }
}
