/*
 * Builds a request for the small profile of the user with the given id, with setJson(true).
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.SmallProfileResponse;

public class AlienProfileRequest extends Request<SmallProfileResponse> {

    public AlienProfileRequest(String userId) {
        super("/beta/profile/" + userId);
        setJson(true);
    }
}
