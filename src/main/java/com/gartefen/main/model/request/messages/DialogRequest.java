/*
 * Builds a request to /beta/msg/dialog/ for the dialog about one subject, adding shopId only when
 * userId differs from the signed-in user's id.
 */
package com.gartefen.main.model.request.messages;

import android.text.TextUtils;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.DialogResponse;
import com.gartefen.main.storage.Credentials;

public class DialogRequest extends Request<DialogResponse> {

    public DialogRequest(String userId,
                         String subjectId) {
        super("/beta/msg/dialog/");
        addProperty("subjectId", subjectId);
        if (!TextUtils.equals(Credentials.getUserId(), userId)) {
            addProperty("shopId", userId);
        }
    }
}
