package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The minimal user profile: name and avatar.
 */
public class SmallProfileResponse extends Response {

    @SerializedName("name")
    private String mName;
    @SerializedName("avatar")
    private String mAvatarId;
    @SerializedName("avatarUrls")
    private ArrayList<String> mAvatarUrls;

    /**
     * This field has no annotation, so Gson matches it to a JSON key "mId". Callers usually set it
     * through the constructor or setId.
     */
    private String mId;

    public SmallProfileResponse() {
    }

    public SmallProfileResponse(String userId) {
        mId = userId;
    }

    public String getName() {
        return mName;
    }

    public ArrayList<String> getAvatarUrls() {
        return mAvatarUrls;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getAvatarId() {
        return mAvatarId;
    }
}
