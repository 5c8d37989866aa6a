package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.response.ProfileResponse;

/**
 * Wraps a ProfileResponse so that Gson nests it under the key userProfile; the class has no
 * getter.
 */
public class UserProfile {
    @SerializedName("userProfile")
    private ProfileResponse mProfile;

    public UserProfile(ProfileResponse profile) {
        mProfile = profile;
    }
}
