package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * Adds the user role from "role". It is null when the server omits it.
 */
public class UserIdResponse extends IdResponse {

    @SerializedName("role")
    private String mRole;

    public UserIdResponse() {
    }

    public String getRole() {
        return mRole;
    }
}
