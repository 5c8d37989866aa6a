/*
 * Parses an anonymous profile's birthday as raw text, its "sex" into Gender and its interests into
 * a set of UUIDs, and returns them through getters without changes.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Gender;

import java.util.Set;
import java.util.UUID;

public class AnonProfileResponse {

    @SerializedName("birthday")
    private String mBirthday;

    @SerializedName("sex")
    private Gender mGender;

    @SerializedName("interests")
    private Set<UUID> mInterests;

    public String getBirthday() {
        return mBirthday;
    }

    public Gender getGender() {
        return mGender;
    }

    public Set<UUID> getInterests() {
        return mInterests;
    }
}
