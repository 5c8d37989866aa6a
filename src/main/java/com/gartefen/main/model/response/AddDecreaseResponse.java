/*
 * Holds one integer parsed from "count"; as an int it is 0 when the key is absent.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;

public class AddDecreaseResponse extends Response {

    @SerializedName("count")
    private int mCount;

    public int getCount() {
        return mCount;
    }

}
