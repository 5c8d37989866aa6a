package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one profile link per social network, read from JSON keys. getUrl picks the link that
 * matches a SocialNetworkType and returns null when that link is absent.
 */
public class SocialNetworkInfo {
    @SerializedName("FACEBOOK")
    String mFbUrl;

    @SerializedName("VKONTAKTE")
    String mVkUrl;

    @SerializedName("ODNOKLASNIKI")
    String mOkUrl;

    public String getUrl(SocialNetworkType type) {
        String url = null;
        // UNKNOWN has no case, so url stays null for it; a null type throws a NullPointerException
        // at the switch.
        switch (type) {
            case FB: {
                url = mFbUrl;
                break;
            }
            case OK: {
                url = mOkUrl;
                break;
            }
            case VK: {
                url = mVkUrl;
                break;
            }
        }
        return url;
    }
}
