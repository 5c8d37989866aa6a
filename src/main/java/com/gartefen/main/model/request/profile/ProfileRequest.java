/*
 * Builds a request for the profile at /beta/profile/ with no id, with JSON enabled.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.ProfileResponse;

public class ProfileRequest extends Request<ProfileResponse> {

    public ProfileRequest() {
        super("/beta/profile/");
        setJson(true);
    }
}
