/*
 * Builds a GET request for the profile at /beta/profile/anon, answered by an AnonProfileResponse.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.AnonProfileResponse;

public class AnonProfileRequest extends Request<AnonProfileResponse> {

    public AnonProfileRequest() {
        super("GET", "/beta/profile/anon");
    }
}
