/*
 * Sets a shop's avatar to a given image by sending shopId and imageId; the reply is parsed as a
 * generic Response.
 */
package com.gartefen.main.model.request.shop;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class UpdateShopAvatarRequest extends Request {

    public UpdateShopAvatarRequest(String shopId, String imageId) {
        super("/beta/shop/avatar/", Response.class);
        getProperties().addProperty("imageId", imageId);
        getProperties().addProperty("shopId", shopId);
    }
}
