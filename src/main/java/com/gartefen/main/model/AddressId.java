/*
 * Composite address key of a user id and an "added" value; only the added value is exposed, and
 * Address uses it as its id and hash source.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

public class AddressId {
    @SerializedName("userId")
    private String mUserId;
    @SerializedName("added")
    private String mAdded;

    public String getAdded() {
        return mAdded;
    }
}
