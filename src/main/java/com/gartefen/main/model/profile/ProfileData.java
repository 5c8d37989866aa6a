/*
 * The base profile list item. Each subclass passes one of the three type constants to the
 * constructor, and getViewType returns that number unchanged.
 */
package com.gartefen.main.model.profile;

public class ProfileData {
    public static final int PROFILE_HEADER = 1;
    public static final int PROFILE_ADDRESS_TITLE = 2;
    public static final int PROFILE_ADDRESS_ADD = 3;

    protected final int mType;

    public ProfileData(int type) {
        this.mType = type;
    }

    public int getViewType() {
        return mType;
    }
}
