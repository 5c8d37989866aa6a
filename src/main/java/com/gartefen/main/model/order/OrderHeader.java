/*
 * Header row of one order, holding its number, time, item count, totals for buyer and seller, shop
 * branding and status. Raw values are turned into display forms on read: the timestamp and count
 * go through FormatHelper, and the status code becomes an OrderStatus both in the constructor and
 * in setStatus. Some fields carry Gson key names for serialization.
 */
package com.gartefen.main.model.order;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.model.OrderStatus;
import com.gartefen.main.util.helper.FormatHelper;

import java.util.Collection;

public class OrderHeader extends OrderData {

    private final String mOrderNum;
    private final long mTimestamp;
    private final int mCount;
    /**
     * The buyer and seller totals are kept separately; callers pick the one that matches the
     * current role.
     */
    private final MoneyAmount mBuyerTotalPrice;
    private final MoneyAmount mSellerTotalPrice;
    private final Collection<String> mProductImageUrls;

    @SerializedName("title")
    private final String mTitle;
    @SerializedName("shopAvatarUrls")
    private final Collection<String> mAvatarUrls;
    @SerializedName("shopAvatarId")
    private final String mAvatarId;
    @SerializedName("productImageId")
    private final String mProductImageId;

    /**
     * Always derived from an int code through OrderStatus.getStatus, never set directly.
     */
    private OrderStatus mStatus;
    /**
     * Whether this order was paid online, as opposed to mHasShopOnlinePayment, which says whether
     * the shop offers online payment at all.
     */
    private boolean mOnlinePayment;
    private boolean mHasShopOnlinePayment;

    public OrderHeader(String id, String orderNum, long timestamp, int count, MoneyAmount buyerTotalPrice, MoneyAmount sellerTotalPrice,
                       int status, boolean onlinePayment, String title, Collection<String> avatar, boolean hasOnlinePayment,
                       String avatarId, Collection<String> productUrl, String productImageId) {
        super(ORDER_HEADER, id);
        mTitle = title;
        mAvatarUrls = avatar;
        mHasShopOnlinePayment = hasOnlinePayment;
        mAvatarId = avatarId;
        mProductImageId = productImageId;
        mOrderNum = orderNum;
        mTimestamp = timestamp;
        mCount = count;
        mBuyerTotalPrice = buyerTotalPrice;
        mSellerTotalPrice = sellerTotalPrice;
        mStatus = OrderStatus.getStatus(status);
        mOnlinePayment = onlinePayment;
        mProductImageUrls = productUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public Collection<String> getAvatarUrls() {
        return mAvatarUrls;
    }

    public String getAvatarId() {
        return mAvatarId;
    }

    public Collection<String> getProductImageUrls() {
        return mProductImageUrls;
    }

    public String getProductImageId() {
        return mProductImageId;
    }

    /**
     * Returns formatted text, not the raw time; the raw long value is not exposed.
     */
    public String getTimestamp() {
        return FormatHelper.orderDate(mTimestamp);
    }

    public String getTimestampShort() {
        return FormatHelper.orderDateShort(mTimestamp);
    }

    /**
     * Formatted count text; use getIntCount when the number itself is needed.
     */
    public String getCount() {
        return FormatHelper.formatItemCount(mCount);
    }

    public int getIntCount() {
        return mCount;
    }

    public MoneyAmount getBuyerTotalPrice() {
        return mBuyerTotalPrice;
    }

    public MoneyAmount getSellerTotalPrice() {
        return mSellerTotalPrice;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    public OrderStatus getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = OrderStatus.getStatus(status);
    }

    public boolean isOnlinePayment() {
        return mOnlinePayment;
    }

    public boolean hasShopOnlinePayment() {
        return mHasShopOnlinePayment;
    }
}
