/*
 * A GET for the social network login URLs, with the platform value "client" sent as the only query
 * parameter.
 */
package com.gartefen.main.model.request;

import com.gartefen.main.model.SocialNetworkInfo;

public class SocialNetworkListRequest extends Request<SocialNetworkInfo> {

    public SocialNetworkListRequest() {
        super(METHOD_GET, "/beta/auth/social/urls/code");
        getProperties().addProperty("platform", "client");
    }

}
