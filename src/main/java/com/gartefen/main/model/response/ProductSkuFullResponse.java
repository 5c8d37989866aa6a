/*
 * Adds SKU data to a product card: SKU ids, a vendor code map and attributes. The first call to
 * getSkuResponse builds a SkuResponse from them and caches it. update copies the SKU fields along
 * with the card fields and takes over the source's cached SkuResponse.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ProductSkuFullResponse extends ProductCardResponse {
    @SerializedName("sku") private List<String> mSkuList;
    @SerializedName("skuVendorCode") private Map<String, String> mSkuVendorCode;
    @SerializedName("attributes") private List<SkuResponse.SkuAttribute> mAttributes;
    private SkuResponse mSkuResponse;

    public ProductSkuFullResponse() {
    }

    /**
     * The argument's static type selects the inherited update(ProductCardResponse). Only card
     * fields are copied, and the SKU fields stay null.
     */
    public ProductSkuFullResponse(ProductCardResponse response) {
        update(response);
    }

    /**
     * Overload resolution selects update(ProductSkuFullResponse), so the SKU fields and the cached
     * SkuResponse are copied as well.
     */
    public ProductSkuFullResponse(ProductSkuFullResponse response) {
        update(response);
    }

    public SkuResponse getSkuResponse() {
        if(mSkuResponse == null)
            mSkuResponse =  new SkuResponse(mSkuList, mSkuVendorCode, mAttributes);

        return mSkuResponse;
    }

    public ProductSkuFullResponse update(ProductSkuFullResponse response) {
        super.update(response);
        mSkuList = response.mSkuList;
        mSkuVendorCode = response.mSkuVendorCode;
        mAttributes = response.mAttributes;
        // Shares the source's cached SkuResponse. If that is null, the next getSkuResponse call
        // rebuilds it from the copied fields.
        mSkuResponse = response.mSkuResponse;
        return this;
    }

}
