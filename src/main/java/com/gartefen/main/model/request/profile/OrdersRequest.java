/*
 * Builds a paged, sortable and searchable order search request, filtered either by the signed-in
 * user or by a shop, and optionally by statuses. Both constructors set the filters, a page size of
 * 20, an offset of 0 and the sort properties. The object is then kept and changed in place: next
 * advances the offset, search sets or clears the query, and sort rewrites the sort properties.
 */
package com.gartefen.main.model.request.profile;

import android.text.TextUtils;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.OrdersResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.library.Json;

import java.util.List;

public class OrdersRequest extends Request<OrdersResponse> {

    public static final int PAGE_SIZE = 20;

    protected static final String JSON_STATUS = "statuses",
            JSON_USER = "userId",
            JSON_SHOP = "shopId",
            SORT_FIELD_LAST_MESSAGE_DATE = "LAST_MESSAGE_DATE",
            SORT_FIELD_CREATED_DATE = "CREATED_DATE",
            SORT_TYPE_ASC = "ASC",
            SORT_TYPE_DESC = "DESC",
            JSON_FROM = "from",
            JSON_SIZE = "size",
            JSON_QUERY = "query",
            JSON_SORT_TYPE = "sortType",
            JSON_SORT_FIELD = "sortField";

    /**
     * Offset of the first order in the page; it only grows, by PAGE_SIZE per next call, so the
     * third page starts at 40.
     */
    protected long mFrom = 0;

    public OrdersRequest(SortType sort, List<String> statuses) {
        super("/beta/search/orders/");
        // A null or empty list leaves the statuses property out entirely.
        if (statuses != null && !statuses.isEmpty()) {
            getProperties().add(JSON_STATUS, Json.toJsonTree(statuses));
        }
        getProperties().addProperty(JSON_USER, Credentials.getUserId());
        getProperties().addProperty(JSON_SIZE, PAGE_SIZE);
        getProperties().addProperty(JSON_FROM, mFrom);
        sort(sort);
    }

    public OrdersRequest(SortType sort, String shopId, List<String> statuses) {
        super("/beta/search/orders/");
        if (statuses != null && !statuses.isEmpty()) {
            getProperties().add(JSON_STATUS, Json.toJsonTree(statuses));
        }
        getProperties().addProperty(JSON_SHOP, shopId);
        getProperties().addProperty(JSON_SIZE, PAGE_SIZE);
        getProperties().addProperty(JSON_FROM, mFrom);
        sort(sort);
    }

    /**
     * Moves to the following page, so from goes 0, 20, 40; nothing here resets it, so starting
     * over needs a new request.
     */
    public void next() {
        mFrom += PAGE_SIZE;
        getProperties().addProperty(JSON_FROM, mFrom);
    }

    /**
     * A null or empty query removes the query property instead of sending an empty string.
     */
    public void search(String query) {
        if (TextUtils.isEmpty(query)) {
            getProperties().remove(JSON_QUERY);
        } else {
            getProperties().addProperty(JSON_QUERY, query);
        }
    }

    /**
     * Each SortType maps to one field and one direction, for example LAST_MESSAGE_DATE_DESC sets
     * sortField to LAST_MESSAGE_DATE and sortType to DESC.
     */
    public void sort(SortType sort) {
        switch (sort) {
            case CREATED_DATE_ASC:
                sortField(SORT_FIELD_CREATED_DATE);
                sortType(SORT_TYPE_ASC);
                break;
            case CREATED_DATE_DESC:
                sortField(SORT_FIELD_CREATED_DATE);
                sortType(SORT_TYPE_DESC);
                break;
            case LAST_MESSAGE_DATE_ASC:
                sortField(SORT_FIELD_LAST_MESSAGE_DATE);
                sortType(SORT_TYPE_ASC);
                break;
            case LAST_MESSAGE_DATE_DESC:
                sortField(SORT_FIELD_LAST_MESSAGE_DATE);
                sortType(SORT_TYPE_DESC);
                break;
        }
    }

    public void sortType(String type) {
        getProperties().addProperty(JSON_SORT_TYPE, type);
    }

    public void sortField(String field) {
        getProperties().addProperty(JSON_SORT_FIELD, field);
    }

    public enum SortType {
        CREATED_DATE_ASC, CREATED_DATE_DESC, LAST_MESSAGE_DATE_ASC, LAST_MESSAGE_DATE_DESC
    }
}
