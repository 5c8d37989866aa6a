/*
 * A GET for one product's SKU data, with the product id in the path and SkuResponse resolved by
 * reflection.
 */
package com.gartefen.main.model.request.attributes;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.SkuResponse;

public class SkuRequest extends Request<SkuResponse> {

    public SkuRequest(String productId) {
        super(METHOD_GET, "/beta/ware/attributes/ware/" + productId + "/sku/");
    }
}
