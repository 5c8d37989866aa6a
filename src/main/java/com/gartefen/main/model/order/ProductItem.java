/*
 * One product line of a placed order, filled from JSON by Gson through the SerializedName keys. It
 * holds the order and SKU identity, quantity, pictures, both buyer and seller prices and the SKU
 * attributes, and it can be turned back into a product card.
 */
package com.gartefen.main.model.order;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.model.PictureInfo;
import com.gartefen.main.model.ProductOrderId;
import com.gartefen.main.model.response.ProductSkuResponse;
import com.gartefen.main.model.response.SkuResponse;
import com.gartefen.main.util.helper.FormatHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import xyz.truenight.latte.UnorderedCollection;
import xyz.truenight.utils.Utils;

public class ProductItem extends OrderData {

    @SerializedName("id")
    private ProductOrderId mId;
    @SerializedName("title")
    protected String mTitle;
    @SerializedName("description")
    protected String mDescription;
    @SerializedName("pics")
    private List<PictureInfo> mPicture;
    @SerializedName("count")
    protected int mCount;
    @SerializedName("buyerPrice")
    private MoneyAmount buyerPrice;
    @SerializedName("sellerPrice")
    private MoneyAmount sellerPrice;
    @SerializedName("vendorCode")
    private String mVendorCode;
    /**
     * Read from the skuLatest key; it is passed through unchanged by isSkuLatest.
     */
    @SerializedName("skuLatest")
    private boolean mSkuLatest;
    @SerializedName("attributes")
    @UnorderedCollection
    private List<SkuResponse.SingleAttribute> attributeList;

    public String getSkuId() {
        return mId.getSkuId();
    }

    public String getVendorCode() {
        return mVendorCode;
    }

    public boolean isSku() {
        return getSkuId() != null;
    }

    public boolean hasAttributes() {
        return !Utils.isEmpty(attributeList);
    }

    /**
     * Sorts the stored list in place by attribute type on every call; call hasAttributes first,
     * since sorting needs a non-null list.
     */
    public List<SkuResponse.SingleAttribute> getAttributeList() {
        Collections.sort(attributeList, new Comparator<SkuResponse.SingleAttribute>() {
            @Override
            public int compare(SkuResponse.SingleAttribute lhs, SkuResponse.SingleAttribute rhs) {
                return lhs.getType().compareTo(rhs.getType());
            }
        });
        return attributeList;
    }

    /**
     * Used when the object is built from JSON; the order id comes from mId rather than the
     * inherited field.
     */
    public ProductItem() {
        super(ORDER_PRODUCT_ITEM);
    }

    public ProductOrderId getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String getOrderId() {
        return mId != null ? mId.getOrderId() : null;
    }

    public PictureInfo getPicture() {
        return Utils.first(mPicture);
    }

    public List<PictureInfo> getPictureList() {
        return mPicture;
    }

    /**
     * The price shown depends on the app's current role: sellers see sellerPrice, everyone else
     * buyerPrice.
     */
    public MoneyAmount getPrice() {
        return App.getInstance().isSeller() ? sellerPrice : buyerPrice;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * Quantity as formatted pieces text for display; getCount gives the raw number.
     */
    public String getCountString() {
        return FormatHelper.formatPcs(mCount);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Builds a new product response from this order line on each call.
     */
    public ProductSkuResponse getProductCard() {
        return new ProductSkuResponse(this);
    }

    public boolean isSkuLatest() {
        return mSkuLatest;
    }

}
