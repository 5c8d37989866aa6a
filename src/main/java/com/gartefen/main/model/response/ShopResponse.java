package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.FeedCountry;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.model.ShopAddress;
import com.gartefen.main.util.helper.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.latte.UnorderedCollection;
import xyz.truenight.utils.Utils;

/**
 * A shop profile as the server sends it, also used as an editable copy. Equality and hash use mId
 * alone.
 */
public class ShopResponse {

    /**
     * These codes match the integers in the paymentTypes and deliveryTypes lists. Other codes add
     * no text to the type strings, but a ", " separator is still written before them.
     */
    public static final int PAYMENT_CASH = 1;
    public static final int PAYMENT_BANK_CARD = 2;
    public static final int DELIVERY_PICKUP = 1;
    public static final int DELIVERY_COURIER = 2;

    @SerializedName("name")
    private String mTitle;

    public List<String> getAvatarUrls() {
        return App.testInProgressMode(mAvatarUrls);
    }

    public String getId() {
        return mId;
    }

    /**
     * A null list is replaced with an empty stored list, so callers can always iterate. The stored
     * list itself is returned, so changes made by the caller change this shop.
     */
    public List<Integer> getDeliveryTypes() {
        if (mDeliveryTypes == null) mDeliveryTypes = new ArrayList<>();
        return mDeliveryTypes;
    }

    public List<Integer> getPaymentTypes() {
        if (mPaymentTypes == null) mPaymentTypes = new ArrayList<>();
        return mPaymentTypes;
    }

    public String getCurrency() {
        return mCurrency;
    }

    @SerializedName("shopId")
    private String mId;
    @SerializedName("userId")
    private String mUserId;
    @SerializedName("isFollow")
    private boolean mIsFollow;
    @SerializedName("avatar")
    private String mAvatarId;
    @SerializedName("avatarUrls")
    @UnorderedCollection
    private ArrayList<String> mAvatarUrls;
    @SerializedName("cover")
    private String mCoverId;
    @SerializedName("coverUrls")
    @UnorderedCollection
    private ArrayList<String> mCoverUrls;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("paymentTypes")
    private List<Integer> mPaymentTypes;
    @SerializedName("deliveryTypes")
    private List<Integer> mDeliveryTypes;
    @SerializedName("addresses")
    private List<ShopAddress> mAddressList;
    @SerializedName("followersCount")
    private int mFollowersCount;
    @SerializedName("country")
    private String mCountry;
    @SerializedName("currency")
    String mCurrency;
    @SerializedName("advCount")
    protected int mAdvCount;
    @SerializedName("activeAdvCount")
    protected int mActiveAdvCount;
    @SerializedName("hiddenAdvCount")
    protected int mHiddenAdvCount;
    @SerializedName("onReviewAdvCount")
    protected int mOnReviewAdvCount;
    @SerializedName("rejectedAdvCount")
    protected int mRejectedAdvCount;
    @SerializedName("orderCount")
    private int mOrdersCount;
    @SerializedName("deleted")
    private boolean mDeleted;
    @SerializedName("paymentDescription")
    private String mPaymentDescription;
    @SerializedName("deliveryDescription")
    private String mDeliveryDescription;
    @SerializedName("paymentProvider")
    private Integer mPaymentProvider;

    /**
     * Never returns null. A missing name becomes "" and surrounding spaces are trimmed.
     */
    public String getTitle() {
        return Utils.safe(mTitle).trim();
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAvatarId() {
        return mAvatarId;
    }

    public String getDescription() {
        return Utils.safe(mDescription).trim();
    }

    public String getPhone() {
        return mPhone;
    }

    public List<ShopAddress> getAddressList() {
        return mAddressList;
    }

    public int getFollowersCount() {
        return mFollowersCount;
    }

    public boolean isFollow() {
        return mIsFollow;
    }

    public void setFollow(boolean follow) {
        mIsFollow = follow;
    }

    public void setFollowersCount(int count) {
        mFollowersCount = count;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setAvatarId(String avatarId) {
        mAvatarId = avatarId;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setPaymentTypes(ArrayList<Integer> paymentTypes) {
        mPaymentTypes = paymentTypes;
    }

    public void setDeliveryTypes(ArrayList<Integer> deliveryTypes) {
        mDeliveryTypes = deliveryTypes;
    }

    public void setAddressList(List<ShopAddress> addressList) {
        mAddressList = addressList;
    }

    public void setAvatarUrls(ArrayList<String> avatarUrls) {
        mAvatarUrls = avatarUrls;
    }

    public String getCoverId() {
        return mCoverId;
    }

    public void setCoverId(String coverId) {
        mCoverId = coverId;
    }

    public ArrayList<String> getCoverUrls() {
        return App.testInProgressMode(mCoverUrls);
    }

    public void setCoverUrls(ArrayList<String> coverImage) {
        mCoverUrls = coverImage;
    }

    public void setId(String id) {
        mId = id;
    }

    /**
     * Fills the strings and lists with empty values so a new shop can be edited without null
     * checks. Counts stay 0. Country, currency and both descriptions stay null.
     */
    public ShopResponse() {
        mId = "";
        mUserId = "";
        mTitle = "";
        mAvatarId = "";
        mAvatarUrls = new ArrayList<>();
        mCoverId = "";
        mCoverUrls = new ArrayList<>();
        mDescription = "";
        mPhone = "";
        mPaymentTypes = new ArrayList<>();
        mDeliveryTypes = new ArrayList<>();
        mAddressList = new ArrayList<>();
    }

    /**
     * Only the id is set. Delivery and payment types still come back as empty lists from their
     * getters, but getAddressList returns null.
     */
    public ShopResponse(String mId) {
        this.mId = mId;
    }

    /**
     * Fields that update does not copy keep their Java defaults (null, 0 or false).
     */
    public ShopResponse(ShopResponse shop) {
        update(shop);
    }

    /**
     * Strings and both URL lists are shared by reference. Payment and delivery lists are copied as
     * new lists. Addresses are deep-copied through the ShopAddress copy constructor. Not copied:
     * mCountry, mDeleted, mPaymentDescription and mDeliveryDescription.
     */
    public void update(ShopResponse shop) {
        mId = shop.mId;
        mUserId = shop.mUserId;
        mTitle = shop.mTitle;
        mAvatarId = shop.mAvatarId;
        mAvatarUrls = shop.mAvatarUrls;
        mCoverId = shop.mCoverId;
        mCoverUrls = shop.mCoverUrls;
        mDescription = shop.mDescription;
        mPhone = shop.mPhone;
        // When the source list is null, this shop keeps its current list.
        if (shop.mPaymentTypes != null) mPaymentTypes = new ArrayList<>(shop.mPaymentTypes);
        if (shop.mDeliveryTypes != null) mDeliveryTypes = new ArrayList<>(shop.mDeliveryTypes);
        // A null source address list still leaves this shop with an empty list, never null.
        ArrayList<ShopAddress> addressList = new ArrayList<>();
        if (shop.mAddressList != null) for (ShopAddress address : shop.mAddressList) {
            addressList.add(new ShopAddress(address));
        }
        mAddressList = addressList;
        mFollowersCount = shop.mFollowersCount;
        mAdvCount = shop.mAdvCount;
        mActiveAdvCount = shop.mActiveAdvCount;
        mHiddenAdvCount = shop.mHiddenAdvCount;
        mOnReviewAdvCount = shop.mOnReviewAdvCount;
        mRejectedAdvCount = shop.mRejectedAdvCount;
        mIsFollow = shop.mIsFollow;
        mOrdersCount = shop.mOrdersCount;
        mPaymentProvider = shop.mPaymentProvider;
        mCurrency = shop.mCurrency;
    }

    public int getOrdersCount() {
        return mOrdersCount;
    }

    public int getRejectedAdvCount() {
        return mRejectedAdvCount;
    }

    public int getOnReviewAdvCount() {
        return mOnReviewAdvCount;
    }

    public int getHiddenAdvCount() {
        return mHiddenAdvCount;
    }

    public int getActiveAdvCount() {
        return mActiveAdvCount;
    }

    public int getAdvCount() {
        return mAdvCount;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShopResponse that = (ShopResponse) o;

        // Compares ids only. Two shops with null ids are equal.
        return !(mId != null ? !mId.equals(that.mId) : that.mId != null);
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public Integer getPaymentProvider() {
        return mPaymentProvider;
    }

    /**
     * Only RUB, USD and CNY get a symbol. Any other currency, or a null one, gives an empty sign,
     * and the currency is passed through unchanged.
     */
    public MoneyAmount getInitialCost(double cost) {
        String sign = "";
        if (mCurrency != null) switch (mCurrency) {
            case "RUB":
                sign = "₽"; //U+20BD
                break;
            case "USD":
                sign = "$"; //U+0024
                break;
            case "CNY":
                sign = "¥"; //U+00A5
                break;
        }
        return new MoneyAmount(cost, mCurrency, sign);
    }

    /**
     * Any non-null provider value counts as online payment.
     */
    public boolean hasOnlinePayment() {
        return getPaymentProvider() != null;
    }

    public String getPaymentDescription() {
        return mPaymentDescription;
    }

    public String getDeliveryDescription() {
        return mDeliveryDescription;
    }

    public void setDeliveryDescription(String deliveryDescription) {
        mDeliveryDescription = deliveryDescription;
    }

    public void setPaymentDescription(String paymentDescription) {
        mPaymentDescription = paymentDescription;
    }

    /**
     * Returns just the label when there are neither types nor a description. Example: types [1, 2]
     * with description "Mon-Fri" give "<delivery>:\n<pickup>, <courier>\nMon-Fri".
     */
    public String generateDelivery() {
        return ViewHelper.getString(R.string.delivery) + (hasDelivery() ? ":" + generateDeliveryTypes() + generateDescription(getDeliveryDescription()) : "");
    }

    private boolean hasDelivery() {
        return !Utils.isEmpty(getDeliveryTypes()) || !Utils.isEmpty(getDeliveryDescription());
    }

    public String generateDeliveryTypes() {
        return Utils.isEmpty(getDeliveryTypes()) ? "" : "\n" + getDeliveryTypesString();
    }

    /**
     * Joins labels with ", " in list order. Every entry must be non-null, because switching on a
     * null Integer throws NullPointerException.
     */
    public String getDeliveryTypesString() {
        String result = "";
        for (int i = 0; i < getDeliveryTypes().size(); i++) {
            Integer integer = getDeliveryTypes().get(i);
            if (i != 0) {
                result += ", ";
            }
            switch (integer) {
                case DELIVERY_PICKUP:
                    result += ViewHelper.getString(R.string.pickup);
                    break;
                case DELIVERY_COURIER:
                    result += ViewHelper.getString(R.string.courier_delivery);
                    break;
            }
        }

        return result;
    }

    public String generatePayment() {
        return ViewHelper.getString(R.string.payment) + (hasPayment() ? ":" + generatePaymentTypes() + generateDescription(getPaymentDescription()) : "");
    }

    private boolean hasPayment() {
        return !Utils.isEmpty(getPaymentTypes()) || !Utils.isEmpty(getPaymentDescription());
    }

    public String generatePaymentTypes() {
        return Utils.isEmpty(getPaymentTypes()) ? "" : "\n" + getPaymentTypesString();
    }

    /**
     * Works the same way as getDeliveryTypesString but uses the payment codes. Entries must be
     * non-null.
     */
    public String getPaymentTypesString() {
        String result = "";
        for (int i = 0; i < getPaymentTypes().size(); i++) {
            Integer integer = getPaymentTypes().get(i);
            if (i != 0) {
                result += ", ";
            }
            switch (integer) {
                case PAYMENT_CASH:
                    result += ViewHelper.getString(R.string.cash);
                    break;
                case PAYMENT_BANK_CARD:
                    result += ViewHelper.getString(R.string.card);
                    break;
            }
        }

        return result;
    }

    private String generateDescription(String data) {
        return Utils.isEmpty(data) ? "" : "\n" + data;
    }

    /**
     * The description comes first. The delivery block, then the payment block, follow, each after
     * a blank line and only if it has types or text.
     */
    public String getFullDescription() {
        return getDescription() + (hasDelivery() ? "\n\n" + generateDelivery() : "") + (hasPayment() ? "\n\n" + generatePayment() : "");
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    /**
     * A null country gives false, because equals(null) is false.
     */
    public boolean isChinaShop() {
        return FeedCountry.CHINA.getCode().equals(getCountry());
    }
}
