/*
 * Editable product data built in one of three ways: empty, from a ProductCardResponse, or from
 * separate field values. Its ordered list of image ids is changed through the add, move and remove
 * methods. The instance versions of move and remove delegate to static helpers that work on any
 * List and return false instead of throwing when the position is invalid.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.response.ProductCardResponse;

import java.util.ArrayList;
import java.util.List;

public class SimpleProduct {
    @SerializedName("id")
    private String mId;

    @SerializedName("pictures")
    private List<String> mImageIds;

    @SerializedName("categoryId")
    private Integer mCategoryId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("cost")
    private MoneyAmount mCost;

    @SerializedName("shopId")
    private String mShopId;

    @SerializedName("hidden")
    private boolean mHidden;

    /**
     * Every reference field stays null here, including the image list; the add methods create that
     * list when it is first needed.
     */
    public SimpleProduct() {
        mId = null;
    }

    public SimpleProduct(ProductCardResponse product) {
        mId = product.getId();

        // The image list is always non-null after this constructor, even when the response has no
        // pictures.
        mImageIds = new ArrayList<>();
        if (product.getPictures() != null) {
            for (PictureInfo info : product.getPictures()) {
                mImageIds.add(info.getImageId());
            }
        }

        mCategoryId = product.getCategoryId();
        mTitle = product.getTitle();
        mDescription = product.getDescription();
        mCost = new MoneyAmount(product.getPrice());
        mShopId = product.getOwnerId();
        mHidden = product.isHidden();
    }

    public SimpleProduct(String title, String description,
                         List<String> images, boolean hidden,
                         MoneyAmount cost, int category,
                         String shop) {
        mId = null;
        mTitle = title;
        mDescription = description;
        // The caller's list is stored as given, so later addPicture or move calls also change that
        // same list.
        mImageIds = images;
        mCategoryId = category;
        // Stores a new MoneyAmount built from the argument rather than the passed instance itself.
        mCost = new MoneyAmount(cost);
        mShopId = shop;
        mHidden = hidden;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public List<String> getImageIds() {
        return mImageIds;
    }

    /**
     * Replaces the whole list and skips pictures whose image id is null; passing a null list
     * throws a NullPointerException in the loop.
     */
    public void setImageIds(List<Picture> pictures) {
        mImageIds = new ArrayList<>();
        for (Picture pic : pictures) {
            if (pic.getImageId() != null) {
                mImageIds.add(pic.getImageId());
            }
        }
    }

    public void addPicture(String picture) {
        if (mImageIds == null) {
            mImageIds = new ArrayList<>();
        }
        mImageIds.add(picture);
    }

    /**
     * The position is clamped: with 3 images, position 7 becomes 3 and the picture is appended,
     * while any negative position drops the picture without an error.
     */
    public void addPicture(int position, String picture) {
        if (mImageIds == null) {
            mImageIds = new ArrayList<>();
        }
        if (position > mImageIds.size()) {
            position = mImageIds.size();
        }
        if (position < 0) {
            return;
        }
        mImageIds.add(position, picture);
    }

    public void addPictures(List<String> pictures) {
        if (mImageIds == null) {
            mImageIds = new ArrayList<>();
        }
        mImageIds.addAll(pictures);
    }

    /**
     * Moves the element one step toward the front; with [a,b,c] and pos 2 the result is [a,c,b].
     * Position 0 or any out-of-range position returns false and leaves the list unchanged.
     */
    public static boolean moveLeft(List list, int pos) {
        if (pos < 1 || pos >= list.size()) {
            return false;
        }
        Object p = list.get(pos);
        list.remove(pos);
        list.add(pos - 1, p);
        return true;
    }

    /**
     * Moves the element one step toward the end; with [a,b,c] and pos 0 the result is [b,a,c]. The
     * last index, or any out-of-range position, returns false.
     */
    public static boolean moveRight(List list, int pos) {
        if (pos < 0 || pos >= list.size() - 1) {
            return false;
        }
        Object p = list.get(pos);
        list.remove(pos);
        list.add(pos + 1, p);
        return true;
    }

    /**
     * If the image list was never created, the static helper throws a NullPointerException on
     * list.size().
     */
    public boolean remove(int pos) {
        return remove(mImageIds, pos);
    }

    public static boolean remove(List list, int pos) {
        if (pos < 0 || pos >= list.size()) {
            return false;
        }
        list.remove(pos);
        return true;
    }

    public boolean moveRight(int pos) {
        return moveRight(mImageIds, pos);
    }

    public boolean moveLeft(int pos) {
        return moveLeft(mImageIds, pos);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public MoneyAmount getCost() {
        return mCost;
    }

    public void setCost(MoneyAmount cost) {
        mCost = cost;
    }

    public Integer getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(Integer category) {
        this.mCategoryId = category;
    }

    public String getShopId() {
        return mShopId;
    }

    public void setShopId(String shop) {
        this.mShopId = shop;
    }

    /**
     * The hash uses the id once one is set and falls back to the identity hash before then; equals
     * is not overridden, so equality stays identity-based.
     */
    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : super.hashCode();
    }
}
