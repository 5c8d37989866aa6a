/*
 * Groups a flat list of banners into offers, one for each pair of position type and category. Each
 * offer buckets its banners by slot position in a SparseArray and counts them. Offers order first
 * by position type, then by category id. Category titles come from CategoryStorage. Product cards
 * for a feed can be attached afterwards in a transient field, so they are not serialized.
 */
package com.gartefen.main.model;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.response.IdResponse;
import com.gartefen.main.storage.CategoryStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xyz.truenight.utils.Utils;

public class Offer implements Comparable<Offer> {

    /**
     * Maps a banner's slot position to the list of banners at that slot, so several banners can
     * share one position.
     */
    private SparseArray<List<Banner>> mSparseArray = new SparseArray<>();
    /**
     * Number of banners added across all positions, not the number of distinct positions.
     */
    private int mSize = 0;
    private PositionType mPositionType;
    private int mCategoryId;
    private transient List<ProductCard> mItems;

    public Offer(PositionType type, int categoryId) {
        this.mPositionType = type;
        this.mCategoryId = categoryId;
    }

    public PositionType getPositionType() {
        return mPositionType;
    }

    public int getSize() {
        return mSize;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public SparseArray<List<Banner>> getBannerList() {
        return mSparseArray;
    }


    /**
     * The key joins the position type's name and the category id, so MAIN with category 3 gives
     * "MAIN3"; a banner whose key is already present joins that offer. The returned list follows
     * HashMap iteration order, not compareTo. An empty input gives an empty list.
     */
    public static List<Offer> groupToOffers(List<Banner> banners) {
        HashMap<String, Offer> offers = new HashMap<>();

        for (Banner banner : banners) {
            Offer offer = offers.get(banner.getPositionType().toString() + banner.getCategoryId());
            if (offer == null) {
                offer = new Offer(banner.getPositionType(), banner.getCategoryId());
            }
            offer.add(banner);
            offers.put(banner.getPositionType().toString() + banner.getCategoryId(), offer);
        }

        return new ArrayList<>(offers.values());
    }

    private void add(Banner banner) {
        // Replaces the slot's list with the result of Utils.add on the current list and this
        // banner; mSize grows by one on every call, even when the position was already occupied.
        mSparseArray.put(banner.getPosition(), Utils.add(mSparseArray.get(banner.getPosition()), banner));
        mSize++;
    }

    @Override
    public int compareTo(@NonNull Offer another) {
        // Position types compare by ordinal, so MAIN sorts before MAIN_CATEGORY, which sorts
        // before CATALOG_CATEGORY. Only when the types match does category id decide: two MAIN
        // offers with categories 2 and 5 give -1.
        return mPositionType.ordinal() == another.mPositionType.ordinal() ? compare(mCategoryId, another.mCategoryId)
                : mPositionType.ordinal() >= another.mPositionType.ordinal() ? 1 : -1;
    }

    /**
     * Three-way comparison by relational tests, so it cannot overflow the way subtracting rhs from
     * lhs might.
     */
    public static int compare(int lhs, int rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /**
     * Looks the title up by category id; returns null when storage has no such category.
     */
    public String getCategory() {
        Category category = CategoryStorage.findCategoryById(mCategoryId);
        return category != null ? category.getTitle() : null;
    }

    public void setFeedItems(List<ProductCard> items) {
        mItems = items;
    }

    public List<ProductCard> getFeedItems() {
        return mItems;
    }

    /**
     * Serialized selector naming a position type and, optionally, a category.
     */
    public static class Position {
        @SerializedName("positionType")
        private PositionType mType;
        @SerializedName("categoryId")
        private Integer mCategoryId;

        public Position(PositionType type) {
            mType = type;
        }

        public Position(PositionType type, int categoryId) {
            mType = type;
            mCategoryId = categoryId;
        }

        public PositionType getType() {
            return mType;
        }

        /**
         * A category left unset, as by the one-argument constructor, reads as 0.
         */
        public int getCategoryId() {
            return mCategoryId == null ? 0 : mCategoryId;
        }
    }

    public class Banner extends IdResponse {

        @SerializedName("offerType")
        private BannerType mType;
        @SerializedName("refId")
        private String mEntityId;
        @SerializedName("url")
        private String mUrl;
        @SerializedName("position")
        private int mPosition;
        @SerializedName("activeFrom")
        private long mActiveFrom;
        @SerializedName("activeTo")
        private long mActiveTo;
        @SerializedName("default")
        private boolean mDefault;
        @SerializedName("active")
        private boolean mActive;
        @SerializedName("carouselSupported")
        private boolean mCarouselSupported;
        @SerializedName("categoryId")
        private int mCategoryId;
        @SerializedName("defaultOffer")
        private boolean mDefaultOffer;
        @SerializedName("pic")
        private PictureInfo mPictureInfo;
        @SerializedName("positionType")
        private PositionType mPositionType;

        public BannerType getType() {
            return mType;
        }

        public String getEntityId() {
            return mEntityId;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getPosition() {
            return mPosition;
        }

        public long getActiveFrom() {
            return mActiveFrom;
        }

        public long getActiveTo() {
            return mActiveTo;
        }

        public boolean isDefault() {
            return mDefault;
        }

        public boolean isActive() {
            return mActive;
        }

        public boolean isCarouselSupported() {
            return mCarouselSupported;
        }

        public int getCategoryId() {
            return mCategoryId;
        }

        public boolean isDefaultOffer() {
            return mDefaultOffer;
        }

        public PositionType getPositionType() {
            return mPositionType;
        }

        /**
         * Both image getters delegate to the attached picture info; a banner without one reports
         * null.
         */
        public String getImageId() {
            return mPictureInfo == null ? null : mPictureInfo.getImageId();
        }

        public List<String> getImageUrls() {
            return mPictureInfo == null ? null : mPictureInfo.getImageUrls();
        }
    }
}
