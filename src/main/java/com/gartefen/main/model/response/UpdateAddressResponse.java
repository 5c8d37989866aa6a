package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.AddressId;

/**
 * Returns the id of the saved address, read from "id" as an AddressId.
 */
public class UpdateAddressResponse extends Response {

    @SerializedName("id")
    private AddressId mId;

    public AddressId getId() {
        return mId;
    }
}
