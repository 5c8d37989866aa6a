/*
 * Models a product card read from JSON: price, pictures, location, shop data, state flags and
 * promotions. The promotion-related getters look only at the first promotion in the list. From it
 * they derive the current price, the promotion state, a percent label and a price colour, with
 * ViewHelper supplying string and colour resources. update copies every serialized field from
 * another card. set copies only the editable content, then forces the card hidden and drops its
 * promotions. hashCode depends only on the id and the pictures.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.R;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.model.Picture;
import com.gartefen.main.model.PictureInfo;
import com.gartefen.main.model.Promotion;
import com.gartefen.main.model.SimpleProduct;
import com.gartefen.main.model.order.ProductItem;
import com.gartefen.main.util.helper.FormatHelper;
import com.gartefen.main.util.helper.TextHelper;
import com.gartefen.main.util.helper.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.latte.UnorderedCollection;
import xyz.truenight.utils.Utils;

public class ProductCardResponse extends Response {

    @SerializedName("id") private String mId;
    @SerializedName("owner") private String mOwnerId;
    @SerializedName("created") private long mCreated;
    @SerializedName("lastUpdated") private long mLastUpdated;
    @SerializedName("title") private String mTitle;
    @SerializedName("description") private String mDescription;
    @SerializedName("cost") private MoneyAmount mPrice;
    @SerializedName("pics") private List<PictureInfo> mPictures;
    /**
     * Both coordinates default to 0 when the JSON has no lat or lon.
     */
    @SerializedName("lat") private double mLatitude = 0d;
    @SerializedName("lon") private double mLongitude = 0d;
    @SerializedName("shopName") private String mShopName;
    @SerializedName("hidden") private boolean mHidden;
    @SerializedName("deleted") private boolean mDeleted;
    @SerializedName("delivered") private boolean mDelivered;
    @SerializedName("liked") private boolean mLiked;
    @SerializedName("favorite") private boolean mFavorite;
    @SerializedName("likeAmount") private long mLikeAmount;
    @SerializedName("categoryId") private int mCategoryId;
    @SerializedName("moderationState") private int mModerationState;
    @SerializedName("shopPhone") private String mShopPhone;
    @SerializedName("shopAvatarUrls") @UnorderedCollection private List<String> mShopAvatarUrls;
    @SerializedName("promotions") private List<Promotion> mPromotionList;
    /**
     * Boxed so that null can mean no provider; hasOnlinePayment tests exactly that.
     */
    @SerializedName("paymentProvider") private Integer mPaymentProvider;
    @SerializedName("country") private String mCountry;


    @SuppressWarnings("unused")
    public ProductCardResponse() {}

    /**
     * Copies only title, description, price and pictures from the order item. Ids, times, flags,
     * promotions and moderation state keep their defaults: null, 0 or false.
     */
    public ProductCardResponse(ProductItem item) {
        mTitle = item.getTitle();
        mDescription = item.getDescription();
        mPrice = item.getPrice();
        mPictures = item.getPictureList();
    }


    /**
     * Never returns null. When there are no pictures, a new empty list is returned but not stored,
     * so adding to it does not change this card.
     */
    public List<PictureInfo> getPictures() {
        return mPictures == null ? new ArrayList<>() : mPictures;
    }

    public PictureInfo getPicture() {
        return Utils.first(mPictures);
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public String getShopPhone() {
        return mShopPhone;
    }

    public MoneyAmount getPrice() {
        return mPrice;
    }

    /**
     * Only the first promotion counts. If it is going, its price replaces the base price; if it is
     * soon or ended, or there is none, mPrice is returned unchanged.
     */
    public MoneyAmount getCurrentPrice() {
        Promotion first = Utils.first(mPromotionList);
        return first != null && first.isGoing() ? first.getPrice() : mPrice;
    }

    public boolean isPromotionGoing() {
        Promotion first = Utils.first(mPromotionList);
        return first != null && first.isGoing();
    }

    public boolean isRealPromotionSoon() {
        Promotion first = Utils.first(mPromotionList);
        return first != null && first.isSoon();
    }

    public boolean isRealPromotionEnded() {
        Promotion first = Utils.first(mPromotionList);
        return first != null && first.isEnded();
    }

    /**
     * True for a first promotion that has not ended, so it covers both a soon and a going
     * promotion, unlike isPromotionGoing.
     */
    public boolean isPromotion() {
        Promotion first = Utils.first(mPromotionList);
        return first != null && !first.isEnded();
    }

    /**
     * Returns an empty string when there is no promotion or the first one has ended. Otherwise
     * FormatHelper compares the base price from getPrice, not the current price, with the
     * promotion price. For a promotion that has not started, the result is wrapped in the
     * R.string.soon format.
     */
    public String getPromotionPercent() {
        String s = "";
        Promotion first = Utils.first(mPromotionList);
        if (first != null && !first.isEnded()) {
            s = FormatHelper.formatPercent(getPrice(), first.getPrice());
            if (first.isSoon()) {
                s = ViewHelper.getString(R.string.soon, s);
            }
        }
        return s;
    }

    /**
     * Uses the accent colour only while the promotion is going. A soon promotion still shows the
     * normal text colour.
     */
    public int getPriceColor() {
        return ViewHelper.getColor(isPromotionGoing() ? R.color.accent_main : R.color.text_color);
    }

    public SimpleProduct getSimpleProduct() {
        return new SimpleProduct(this);
    }

    /**
     * Trims on every read and keeps null as null. The stored value stays untrimmed until set
     * copies it through this getter.
     */
    public String getDescription() {
        return mDescription == null ? null : mDescription.trim();
    }

    public String getTitle() {
        return mTitle == null ? null : mTitle.trim();
    }

    public long getLastUpdated() {
        return mLastUpdated;
    }

    public long getCreated() {
        return mCreated;
    }

    public String getOwnerId() {
        return mOwnerId;
    }

    public String getId() {
        return mId;
    }

    public List<String> getShopAvatarUrls() {
        return mShopAvatarUrls;
    }

    /**
     * Takes the last path segment of the first shop avatar URL, so a URL ending in "/a/b/c1" gives
     * "c1". Any exception is swallowed and leaves the id null, for example a null list, an empty
     * list or a null entry. The id then passes through TextHelper.makeNotNull.
     */
    public String getShopAvatarId() {
        String id = null;
        try {
            String[] split = mShopAvatarUrls.get(0).split("/");
            id = split[split.length - 1];
        } catch (Exception ignored) {
        }
        return TextHelper.makeNotNull(id);
    }

    /**
     * Utils.safe is applied before trim, so a missing shop name does not reach trim as null.
     */
    public String getShopName() {
        return Utils.safe(mShopName).trim();
    }

    public boolean isLiked() {
        return mLiked;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    /**
     * Compares the stored int code with enum ordinals. The order of the ModerationState constants
     * therefore fixes the codes: 0 is on review, 1 approved, 2 rejected.
     */
    public boolean isOnReview() {
        return ModerationState.ON_REVIEW.ordinal() == mModerationState;
    }

    public boolean isApproved() {
        return ModerationState.APPROVED.ordinal() == mModerationState;
    }

    public boolean isRejected(){
        return ModerationState.REJECTED.ordinal() == mModerationState;
    }

    /**
     * Unlike the boolean checks, this maps any unknown code to ON_REVIEW through getState.
     */
    public ModerationState getModerationState() {
        return ModerationState.getState(mModerationState);
    }

    /**
     * Copies every serialized field from the other card. Lists and objects are assigned by
     * reference, so both cards then share the same picture, promotion and avatar lists. Returns
     * this so calls can be chained.
     */
    public ProductCardResponse update(ProductCardResponse response) {
        mId = response.mId;
        mOwnerId = response.mOwnerId;
        mCreated = response.mCreated;
        mLastUpdated = response.mLastUpdated;
        mTitle = response.mTitle;
        mDescription = response.mDescription;
        mPrice = response.mPrice;
        mLatitude = response.mLatitude;
        mLongitude = response.mLongitude;
        mShopName = response.mShopName;
        mHidden = response.mHidden;
        mDeleted = response.mDeleted;
        mDelivered = response.mDelivered;
        mLiked = response.mLiked;
        mFavorite = response.mFavorite;
        mModerationState = response.mModerationState;
        mLikeAmount = response.mLikeAmount;
        mShopAvatarUrls = response.mShopAvatarUrls;
        mPictures = response.mPictures;
        mCategoryId = response.mCategoryId;
        mShopPhone = response.mShopPhone;
        mPromotionList = response.mPromotionList;
        mPaymentProvider = response.mPaymentProvider;
        mCountry = response.mCountry;
        return this;
    }

    /**
     * Never null: with no promotion list the result is an empty list. Ids keep the order of
     * mPromotionList.
     */
    public List<String> getPromotionIds() {
        List<String> promoIds = new ArrayList<>();
        if (mPromotionList != null) {
            for (Promotion promotion : mPromotionList) {
                promoIds.add(promotion.getId());
            }
        }
        return promoIds;
    }

    public String getCountry() {
        return mCountry;
    }

    public boolean isDelivered() {
        return mDelivered;
    }

    /**
     * The primitive count is boxed into a Long on return.
     */
    public Long getLikeAmount() {
        return mLikeAmount;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public enum ModerationState {
        ON_REVIEW,
        APPROVED,
        REJECTED;

        /**
         * Indexes values() by the code. Out-of-range codes such as -1 or 3 throw
         * ArrayIndexOutOfBoundsException, which is caught, and the state falls back to ON_REVIEW.
         */
        public static ModerationState getState(int code) {
            ModerationState state;
            try {
                state = values()[code];
            } catch (Exception e) {
                state = ON_REVIEW;
            }

            return state;
        }
    }

    /**
     * Builds a string from the id, with a null id appended as "null", followed by each picture's
     * toString, and hashes it through ViewHelper. Two cards with the same id and pictures get the
     * same hash even if title, price or flags differ. The loop reads the list elements as Picture,
     * so PictureInfo must be a Picture subtype.
     */
    @Override
    public int hashCode() {
        StringBuilder hash = new StringBuilder();
        hash.append(mId);
        if (mPictures != null) {
            for (Picture picture : mPictures)
                hash.append(picture.toString());
        }

        return ViewHelper.hashCode(hash.toString());
    }

    public List<Promotion> getPromotionList() {
        return mPromotionList;
    }

    public Integer getPaymentProvider() {
        return mPaymentProvider;
    }

    public boolean hasOnlinePayment() {
        return getPaymentProvider() != null;
    }

    /**
     * Title and description come through their getters, so the stored values are trimmed. The
     * price is copied into a new MoneyAmount, and pictures come through getPictures, so they are
     * never null. The card is then forced hidden and its promotions are cleared. Id, owner and the
     * other fields stay as they were.
     */
    public void set(ProductCardResponse card) {
        mTitle = card.getTitle();
        mDescription = card.getDescription();
        mPrice = new MoneyAmount(card.getPrice());
        mPictures = card.getPictures();
        mHidden = true;
        mPromotionList = null;
    }

    /**
     * Lists most fields. mDelivered, mModerationState, mPaymentProvider and mCountry are not
     * included.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ProductCardResponse{");
        sb.append("mId='").append(mId).append('\'');
        sb.append(", mOwnerId='").append(mOwnerId).append('\'');
        sb.append(", mCreated=").append(mCreated);
        sb.append(", mLastUpdated=").append(mLastUpdated);
        sb.append(", mTitle='").append(mTitle).append('\'');
        sb.append(", mDescription='").append(mDescription).append('\'');
        sb.append(", mPrice=").append(mPrice);
        sb.append(", mLatitude=").append(mLatitude);
        sb.append(", mLongitude=").append(mLongitude);
        sb.append(", mShopName='").append(mShopName).append('\'');
        sb.append(", mHidden=").append(mHidden);
        sb.append(", mDeleted=").append(mDeleted);
        sb.append(", mLiked=").append(mLiked);
        sb.append(", mFavorite=").append(mFavorite);
        sb.append(", mLikeAmount=").append(mLikeAmount);
        sb.append(", mShopAvatarUrls=").append(mShopAvatarUrls);
        sb.append(", mPictures=").append(mPictures);
        sb.append(", mCategoryId=").append(mCategoryId);
        sb.append(", mShopPhone='").append(mShopPhone).append('\'');
        sb.append(", mPromotionList=").append(mPromotionList);
        sb.append('}');
        return sb.toString();
    }
}
