/*
 * Holds a token and a phone number that Gson maps to the JSON keys token and phone. Both values
 * are set only through the constructor, since the class has no setters.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

public class SecondStep {
    @SerializedName("token")
    private String mToken;
    @SerializedName("phone")
    private String mPhone;

    public String getToken() {
        return mToken;
    }

    public SecondStep(String token, String phone) {
        mToken = token;
        mPhone = phone;
    }

    public String getPhone() {
        return mPhone;
    }
}
