/*
 * Builds a request that marks a dialog as read up to a given message time, on the own-dialogs path
 * when userId is the signed-in user and on the shop-dialogs path otherwise.
 */
package com.gartefen.main.model.request.messages;

import android.text.TextUtils;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.storage.Credentials;

public class MarkReadRequest extends Request {

    private long mLastMessageRead;

    public MarkReadRequest(String userId,
                           String subjectId,
                           long lastMessageRead) {

        super(Request.class);

        // Kept so getLastMessageRead can return the value the request was built with.
        mLastMessageRead = lastMessageRead;

        if (TextUtils.equals(Credentials.getUserId(), userId)) {
            setUrl("/beta/msg/dialogs/" + subjectId + "/mark-read/");
        } else {
            setUrl("/beta/msg/shop-dialogs/" + userId + "/" + subjectId + "/mark-read/");
        }

        getProperties().addProperty("last_message_date", lastMessageRead);
    }

    public long getLastMessageRead() {
        return mLastMessageRead;
    }
}
