/*
 * Builds a session request for /beta/auth/session/ whose only property is a fresh DeviceInfo,
 * typed to return UserIdResponse.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.DeviceInfo;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.UserIdResponse;

public class SessionRequest extends Request<UserIdResponse> {

    public SessionRequest() {
        super("/beta/auth/session/");
        setProperty(new DeviceInfo());
    }

}
