/*
 * Builds a request that sets the profile avatar to the image with the given id, sent as imageId.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class UpdateProfileAvatarRequest extends Request {

    public UpdateProfileAvatarRequest(String imageId) {
        super("/beta/profile/update_avatar/", Response.class);
        getProperties().addProperty("imageId", imageId);
    }
}
