/*
 * Gson model holding a single location string read from JSON.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

public class Link {
    @SerializedName("location")
    private String mLocation;

    public String getLocation() {
        return mLocation;
    }
}
