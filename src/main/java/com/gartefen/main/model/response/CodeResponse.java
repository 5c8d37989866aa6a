/*
 * Carries the token string returned under "token".
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;

public class CodeResponse extends Response {

    @SerializedName("token")
    private String mToken;

    public String getToken() {
        return mToken;
    }
}
