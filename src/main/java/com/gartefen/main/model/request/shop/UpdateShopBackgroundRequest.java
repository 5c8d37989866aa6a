/*
 * Same shape as the avatar request but for the shop background: shopId and imageId go to the
 * background path, and the reply is a plain Response.
 */
package com.gartefen.main.model.request.shop;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class UpdateShopBackgroundRequest extends Request {

    public UpdateShopBackgroundRequest(String shopId, String imageId) {
        super("/beta/shop/background/", Response.class);
        getProperties().addProperty("imageId", imageId);
        getProperties().addProperty("shopId", shopId);
    }
}
