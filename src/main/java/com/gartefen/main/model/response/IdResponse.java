/*
 * Carries one id string read from "id".
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;

public class IdResponse extends Response {

    @SerializedName("id")
    private String mId;

    public String getId() {
        return mId;
    }
}
