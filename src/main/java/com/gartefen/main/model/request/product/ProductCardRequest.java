/*
 * Builds a request for a product card, by ware id, by cart item, or by ware id with an optional
 * promotion. The id-based constructors use /beta/ware-2/ with ProductSkuFullResponse, while the
 * cart-item one uses /beta/ware/ with ProductSkuResponse; skuId and promoId are added only when
 * not null.
 */
package com.gartefen.main.model.request.product;

import com.gartefen.main.model.Cart;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.ProductCardResponse;
import com.gartefen.main.model.response.ProductSkuFullResponse;
import com.gartefen.main.model.response.ProductSkuResponse;

public class ProductCardRequest extends Request<ProductCardResponse> {

    /**
     * Id is of ware ( ProductId )
     */
    public ProductCardRequest(String id) {
        super("/beta/ware-2/", ProductSkuFullResponse.class);
        addProperty("id", id);
    }

    public ProductCardRequest(Cart.Item productItem) {
        super("/beta/ware/", ProductSkuResponse.class);
        addProperty("id", productItem.getId());
        if (productItem.getSkuId() != null) {
            addProperty("skuId", productItem.getSkuId());
        }
    }

    public ProductCardRequest(String id, String promoId) {
        super("/beta/ware-2/", ProductSkuFullResponse.class);
        addProperty("id", id);
        if (promoId != null) {
            addProperty("promoId", promoId);
        }
    }
}
