/*
 * Represents a product card for a single SKU, built from an order item. The base constructor
 * copies the card fields, and the SKU id, vendor code, latest flag and attribute list are added
 * from the same item. getAttributes filters that attribute list by type.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Attribute;
import com.gartefen.main.model.AttributeType;
import com.gartefen.main.model.order.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class ProductSkuResponse extends ProductCardResponse {
    @SerializedName("sku") private String mSkuId;
    @SerializedName("vendorCode") private String mVendorCode;
    @SerializedName("skuLatest") private boolean mSkuLatest;
    @SerializedName("attributes") private List<SkuResponse.SingleAttribute> mAttributeList;

    public ProductSkuResponse(ProductItem productItem) {
        super(productItem);
        mSkuId = productItem.getSkuId();
        mVendorCode = productItem.getVendorCode();
        mSkuLatest = productItem.isSkuLatest();
        mAttributeList = productItem.getAttributeList();
    }

    public String getSkuId() {
        return mSkuId;
    }

    public boolean isSkuLatest() {
        return mSkuLatest;
    }

    public String getVendorCode() {
        return mVendorCode;
    }

    public List<SkuResponse.SingleAttribute> getAttributeList() {
        return mAttributeList;
    }

    /**
     * Returns a new list holding only the attributes whose type is identical to the given one, or
     * an empty list if none match. mAttributeList must be non-null, because the loop does not
     * check it. Each SingleAttribute is added as an Attribute.AttributeValue, so it must be one.
     */
    public List<Attribute.AttributeValue> getAttributes(AttributeType type) {
        List<Attribute.AttributeValue> result = new ArrayList<>();
        for(SkuResponse.SingleAttribute attribute : mAttributeList) {
            if(attribute.getType() == type)
                result.add(attribute);
        }

        return result;
    }
}
