/*
 * Builds a request for the unread message count, adding shopId only when userId differs from the
 * signed-in user's id.
 */
package com.gartefen.main.model.request.messages;

import android.text.TextUtils;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.UnreadCountResponse;
import com.gartefen.main.storage.Credentials;

public class UnreadCountRequest extends Request<UnreadCountResponse> {

    public UnreadCountRequest(String userId) {
        super("/beta/msg/unread/count");
        getProperties();
        if (!TextUtils.equals(Credentials.getUserId(), userId)) {
            getProperties().addProperty("shopId", userId);
        }
    }
}
