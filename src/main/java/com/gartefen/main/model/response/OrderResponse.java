/*
 * Holds one order as read from JSON through the Gson keys in the @SerializedName annotations, on
 * top of the fields inherited from Address. Most members are plain getters. A few methods choose
 * between the user side and the shop side of the order by a boolean flag, and two take their image
 * data from the first product item only. getId is overridden to return the order id, so code that
 * reads it as an Address gets the order id. After deserialization only the status can be changed,
 * and equality is by identity.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Address;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.model.order.ProductItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import xyz.truenight.latte.UnorderedCollection;

public class OrderResponse extends Address {

    @SerializedName("created") private long mCreated;
    @SerializedName("orderId") private String mOrderId;
    @SerializedName("shopId") private String mShopId;
    @SerializedName("shopName") private String mShopName;
    @SerializedName("shopAvatar") private String mShopAvatarId;
    @SerializedName("shopAvatarUrls") @UnorderedCollection private List<String> mShopAvatarUrls;
    @SerializedName("userId") private String mUserId;
    @SerializedName("userName") private String mUserName;
    @SerializedName("userAvatar") private String mUserAvatarId;
    @SerializedName("userAvatarUrls") @UnorderedCollection private List<String> mUserAvatarUrls;
    @SerializedName("deliveryType") private int mDeliveryType;
    @SerializedName("paymentType") private int mPaymentType;
    @SerializedName("items") private List<ProductItem> mProductList;
    @SerializedName("orderNum") private String mOrderNum;
    @SerializedName("status") private int mStatus;
    @SerializedName("totalItems") private int mTotalItems;
    @SerializedName("sellerTotalPrice")
    private MoneyAmount sellerTotalPrice;
    @SerializedName("buyerTotalPrice")
    private MoneyAmount buyerTotalPrice;
    /**
     * The JSON key here is the literal name mHasShopOnlinePayment, prefix included, unlike the
     * other keys. A payload must use exactly that name, or the flag keeps its default of false.
     */
    @SerializedName("mHasShopOnlinePayment")
    private boolean mHasShopOnlinePayment;
    @SerializedName("workflowType")
    private int mWorkflowType;
    @SerializedName("onlinePayment")
    private boolean mOnlinePayment;
    @SerializedName("deliveryOption")
    private String mDeliveryOption;
    @SerializedName("sellerComment")
    private String mSellerComment;
    @SerializedName("deliveryPhone")
    private String mDeliveryPhone;
    @SerializedName("shipmentDate")
    private long mShipmentDate;
    @SerializedName("tracking")
    private String mTracking;
    @SerializedName("shipmentProvider")
    private String mShipmentProvider;
    @SerializedName("deliveryOptionTitle")
    private String mDeliveryOptionTitle;
    @SerializedName("shipmentNote")
    private String mShipmentNote;


    public OrderResponse() { }

    public int getWorkflowType() {
        return mWorkflowType;
    }

    public boolean isOnlinePayment() {
        return mOnlinePayment;
    }

    /**
     * Overrides the Address id with the order id, so getId and getOrderId always return the same
     * value.
     */
    @Override
    public String getId() {
        return mOrderId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public int getStatus() {
        return mStatus;
    }

    public MoneyAmount getSellerTotalPrice() {
        return sellerTotalPrice;
    }

    public MoneyAmount getBuyerTotalPrice() {
        return buyerTotalPrice;
    }

    public int getTotalItems() {
        return mTotalItems;
    }

    public String getShopId() {
        return mShopId;
    }

    /**
     * The flag picks a field directly. true returns the user name and false returns the shop name.
     */
    public String getName(boolean seller) {
        return seller ? mUserName : mShopName;
    }

    /**
     * The boolean parameter named userId is a selector, not an id. true returns the user's avatar
     * URLs and false returns the shop's. Either list is null when its key was missing from the
     * JSON.
     */
    public Collection<String> getAvatarUrls(boolean userId) {
        return (userId) ? mUserAvatarUrls : mShopAvatarUrls;
    }
    /**
     * Uses the same selector as getAvatarUrls, so true gives the user's avatar id and false gives
     * the shop's.
     */
    public String getAvatarId(boolean userId) {
        return (userId) ? mUserAvatarId : mShopAvatarId;
    }

    /**
     * Only the first product item supplies the image URLs. The result is null when the list is
     * null, the list is empty, or its first entry is null.
     */
    public Collection<String> getProductUrls() {
        if (mProductList == null || mProductList.size() == 0) {
            return null;
        }

        ProductItem item = mProductList.get(0);

        return (item != null) ? item.getPicture().getImageUrls() : null;
    }

    /**
     * Picks the item the same way as getProductUrls, with the same null cases, but returns the
     * picture's image id.
     */
    public String getProductImageId() {
        if (mProductList == null || mProductList.size() == 0) {
            return null;
        }

        ProductItem item = mProductList.get(0);

        return (item != null) ? item.getPicture().getImageId() : null;
    }

    public String  getShopName() {
        return mShopName;
    }

    public String getShopAvatarId() {
        return mShopAvatarId;
    }

    public List<String> getShopAvatarUrls() {
        return mShopAvatarUrls;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserAvatarId() {
        return mUserAvatarId;
    }

    public List<String> getUserAvatarUrls() {
        return mUserAvatarUrls;
    }

    public int getDeliveryType() {
        return mDeliveryType;
    }

    public int getPaymentType() {
        return mPaymentType;
    }

    public long getCreated() {
        return mCreated;
    }

    public List<ProductItem> getProductList() {
        return mProductList;
    }

    public String getOrderNum() {
        return mOrderNum;
    }

    /**
     * The only mutator. It lets the status be updated in place without reloading the order.
     */
    public void setStatus(int status) {
        mStatus = status;
    }

    /**
     * Equality is by reference, so two instances built from the same order JSON are not equal.
     * hashCode is left as Object's, which stays consistent with this.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    public boolean hasShopOnlinePayment() {
        return mHasShopOnlinePayment;
    }

    public String getDeliveryPhone() {
        return mDeliveryPhone;
    }

    public String getSellerComment() {
        return mSellerComment;
    }

    public String getTracking() {
        return mTracking;
    }

    public String getShipmentProvider() {
        return mShipmentProvider;
    }

    public String getDeliveryOption() {
        return mDeliveryOption;
    }

    public String getDeliveryOptionTitle() {
        return mDeliveryOptionTitle;
    }

    public String getShipmentNote() {
        return mShipmentNote;
    }

    public long getShipmentDate() {
        return mShipmentDate;
    }
}
