/*
 * The no-argument constructor resolves UpdateResponse by reflection. It then switches to GET and
 * sets an absolute URL on the production host, so isRelativeUrl returns false.
 */
package com.gartefen.main.model.request;

import com.gartefen.main.App;
import com.gartefen.main.model.response.UpdateResponse;

public class CurrentAppVersionRequest extends Request<UpdateResponse> {

    public CurrentAppVersionRequest() {
        setMethod(METHOD_GET);
        setUrl(App.Backend.PRODUCTION.getHost() + "/marketplace/android/" + "Customer".toLowerCase() + "/current_version");
    }
}
