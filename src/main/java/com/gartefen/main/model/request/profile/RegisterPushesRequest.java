/*
 * Builds a request that registers a device for push messages, sending the given gcmId as
 * device_id.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class RegisterPushesRequest extends Request {

    public RegisterPushesRequest(String gcmId) {
        super("/beta/msg/register/", Response.class);
        getProperties().addProperty("device_id", gcmId);
    }
}
