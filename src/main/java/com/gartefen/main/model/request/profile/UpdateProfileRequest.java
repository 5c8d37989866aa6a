/*
 * Builds a request that updates the profile, converting a ProfileResponse into a UserProfile that
 * supplies the request properties.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.UserProfile;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.ProfileResponse;
import com.gartefen.main.model.response.Response;

public class UpdateProfileRequest extends Request {

    public UpdateProfileRequest(ProfileResponse response) {
        super("/beta/profile/update/", Response.class);
        setProperty(new UserProfile(response));
    }
}
