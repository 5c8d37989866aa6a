/*
 * Builds a paged request for a list of dialogs, either the signed-in user's own or those of the
 * shop given by userId. The short constructor picks the since time from TimeStorage, using the
 * last-updated time when fetching newer dialogs and the first-updated time otherwise, orders by
 * LAST_MESSAGE and passes withoutOrders as true. It then delegates to the full constructor, which
 * sets the path and every query property.
 */
package com.gartefen.main.model.request.messages;

import android.support.annotation.IntRange;
import android.text.TextUtils;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.DialogResponse;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.storage.TimeStorage;

import java.util.List;

public class DialogsRequest extends Request<List<DialogResponse>> {

    @IntRange(from = 1, to = 100)
    public static final int LIMIT = 100;

    public DialogsRequest(String userId,
                          boolean newer) {
        this(userId,
                newer,
                newer
                        ? TimeStorage.getChatsLastUpdated(userId)
                        : TimeStorage.getChatsFirstUpdated(userId),
                Order.LAST_MESSAGE,
                true);
    }

    public DialogsRequest(String userId,
                          boolean newer,
                          Long since,
                          Order order,
                          boolean withoutOrders) {
        super();
        String url;
        if (TextUtils.equals(Credentials.getUserId(), userId)) {
            url = "/beta/msg/dialogs/";
        } else {
            url = "/beta/msg/shop-dialogs/" + userId + "/";
        }
        setUrl(url);

        getProperties().addProperty("since", since);
        getProperties().addProperty("limit", LIMIT);
        // reverse is true exactly when newer is false.
        getProperties().addProperty("reverse", !newer);
        getProperties().addProperty("orderBy", order.toString());
        getProperties().addProperty("withoutOrders", withoutOrders);
    }

    /**
     * Overrides the limit set in the constructor and returns this so calls can chain.
     */
    public DialogsRequest limit(int limit) {
        getProperties().addProperty("limit", limit);
        return this;
    }

    enum Order {
        UPDATED_AT,
        LAST_MESSAGE;
    }
}
