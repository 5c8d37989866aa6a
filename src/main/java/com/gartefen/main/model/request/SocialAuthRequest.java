/*
 * Sends a social login code as a GET. The network picks the path, and the code and the platform
 * value "client" go into the query string.
 */
package com.gartefen.main.model.request;

import android.support.annotation.Nullable;

import com.gartefen.main.model.SocialNetworkType;
import com.gartefen.main.model.response.UserIdResponse;

public class SocialAuthRequest extends Request<UserIdResponse> {

    public SocialAuthRequest(SocialNetworkType socialNetworkType, String code) {
        super(METHOD_GET, getUrl(socialNetworkType));
        getProperties().addProperty("code", code);
        getProperties().addProperty("platform", "client");
    }

    /**
     * This must be static because it runs inside the super(...) argument, before the instance
     * exists. Each of the three networks maps to its own login-code path. Any other value returns
     * null, which leaves the request without a URL.
     */
    @Nullable
    private static String getUrl(SocialNetworkType socialNetworkType) {
        String url = null;
        switch (socialNetworkType) {
            case VK:
                url = "/beta/auth/vk/login/code";
                break;
            case FB:
                url = "/beta/auth/fb/login/code";
                break;
            case OK:
                url = "/beta/auth/ok/login/code";
                break;
        }
        return url;
    }
}
