package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

/**
 * Wraps one Address so that Gson nests it under the key userProfileAddress.
 */
public class UserAddress {
    @SerializedName("userProfileAddress")
    private Address mAddress;

    public UserAddress(Address address) {
        mAddress = address;
    }
}
