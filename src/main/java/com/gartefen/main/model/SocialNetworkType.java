package com.gartefen.main.model;

/**
 * Lists the supported social networks plus UNKNOWN, and getUrl delegates the link lookup to
 * SocialNetworkInfo.
 */
public enum SocialNetworkType {
    UNKNOWN,
    VK,
    FB,
    OK;

    public String getUrl(SocialNetworkInfo info) {
        return info.getUrl(this);
    }

}
