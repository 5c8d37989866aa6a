/*
 * Builds a request that unregisters a device from push messages, sending the given gcmId as
 * device_id.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class UnregisterPushesRequest extends Request {

    public UnregisterPushesRequest(String gcmId) {
        super("/beta/msg/unregister/", Response.class);
        getProperties().addProperty("device_id", gcmId);
    }
}
