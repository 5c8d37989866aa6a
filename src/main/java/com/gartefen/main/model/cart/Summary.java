/*
 * Cart summary row for one shop: it totals the price of its product items multiplied by the
 * quantity reported by a Count source, and also keeps the promotion ids and comment. The total is
 * cached in mSummary and rebuilt by recalculate whenever the count source changes or update is
 * called; changePrice adjusts it incrementally in between.
 */
package com.gartefen.main.model.cart;

import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.storage.CartStorage;

import java.util.ArrayList;
import java.util.List;

public class Summary extends CartData {

    private final long mTimestamp;

    private List<ProductItem> mProductItemList;
    private List<String> mPromotionIds;

    /**
     * Cached running total; null means nothing has been added yet.
     */
    private MoneyAmount mSummary = null;
    /**
     * Quantity source per product and SKU; the six-argument constructor reads quantities from
     * CartStorage.
     */
    private Count mCount;
    private String mComment;
    private final boolean mHasOnlinePayment;

    public Summary(String shopId, List<ProductItem> productItems, List<String> promotionIds, String comment, long timestamp, boolean hasOnlinePayment, Count count) {
        super(CART_SUMMARY, shopId, EMPTY);
        mProductItemList = productItems;
        mPromotionIds = promotionIds;
        mTimestamp = timestamp;
        mHasOnlinePayment = hasOnlinePayment;
        mComment = comment;
        mCount = count;
        recalculate();
    }

    public void setCount(Count mCount) {
        this.mCount = mCount;
        recalculate();
    }

    public List<String> getPromotionIds() {
        return mPromotionIds;
    }


    /**
     * Creates the list on first use; the same id can be added twice.
     */
    public void addPromotion(String id) {
        if (mPromotionIds == null)
            mPromotionIds = new ArrayList<>();
        mPromotionIds.add(id);
    }

    public void removePromotion(String id) {
        // List.remove(Object) drops only the first matching entry.
        if (mPromotionIds != null)
            mPromotionIds.remove(id);
    }

    public Summary(String shopId, List<ProductItem> productItems, List<String> promotionIds, String comment, long timestamp, boolean hasOnlinePayment) {
        this(shopId, productItems, promotionIds, comment, timestamp, hasOnlinePayment, new Count() {
            @Override
            public int get(String productId, String skuId) {
                return CartStorage.getCount(productId, skuId);
            }
        });
    }

    /**
     * If every quantity is zero the total stays null, and an empty MoneyAmount is returned
     * instead.
     */
    public MoneyAmount getSummary() {
        if (mSummary == null)
            recalculate();
        return mSummary == null ? new MoneyAmount() : mSummary;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Adds price times count to the cached total. Example: total 300, price 50, count 2 gives 400;
     * with no total yet it is built from the price, giving 100. A later recalculate discards these
     * adjustments.
     */
    public void changePrice(MoneyAmount price, int count) {
        if (mSummary == null) {
            mSummary = new MoneyAmount(price);
            mSummary.setAmount(price.getAmountVal() * count);
        } else {
            mSummary.setAmount(mSummary.getAmountVal() + price.getAmountVal() * count);
        }
    }

    public void recalculate() {
        // start from scratch so repeated calls don't add the total again
        mSummary = null;
        // Adds each item's current price once per unit. Example: counts 2 and 1 at prices 100 and
        // 50 give 100, 200, 250. The count is re-read on every pass of the inner loop.
        for (ProductItem pi : mProductItemList) {
            for (int i = 0; i < mCount.get(pi.getProductId(), pi.getSkuId()); i++) {
                MoneyAmount price = pi.getPrice();

                if (mSummary == null) {
                    mSummary = new MoneyAmount(price);
                } else {
                    mSummary.setAmount(mSummary.getAmountVal() + price.getAmountVal());
                }
                // Stops all summing once the running amount reaches Integer.MAX_VALUE, leaving
                // that partial total in mSummary.
                if (mSummary.getAmountVal() >= Integer.MAX_VALUE)
                    return;
            }
        }
    }

    public void update() {
        recalculate();
    }

    /**
     * Total units across all items, e.g. counts 2 and 1 give 3; it uses the same Count source as
     * the price total.
     */
    public int getProductCount() {
        int all = 0;
        for (ProductItem pi : mProductItemList) {
            all += mCount.get(pi.getProductId(), pi.getSkuId());
        }
        return all;
    }

    public boolean hasOnlinePayment() {
        return mHasOnlinePayment;
    }

    public String getComment() {
        return mComment;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    /**
     * Supplies the quantity of one product, with skuId distinguishing variants; passing it to
     * setCount recomputes the total.
     */
    public interface Count {
        int get(String productId, String skuId);
    }

}
