/*
 * POSTs the SKU map for one product. setProperty replaces all properties with the Gson tree of a
 * SkuBody and forces JSON mode. Response.class is passed explicitly because the class extends the
 * raw Request.
 */
package com.gartefen.main.model.request.attributes;

import com.gartefen.main.model.Sku;
import com.gartefen.main.model.SkuBody;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

import java.util.HashMap;

public class SetProductSkuRequest extends Request {
    public SetProductSkuRequest(String productId, HashMap<String, Sku> skuHashMap) {
        super("/beta/ware/attributes/ware/" + productId + "/sku", Response.class);
        SkuBody body = new SkuBody(skuHashMap);
        setProperty(body);
    }
}
