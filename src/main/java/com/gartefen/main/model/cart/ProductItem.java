/*
 * Wraps a product response as a cart row and derives what the cart shows from it: the first
 * picture, the price in effect now and the promotion state. Only the first entry of the promotion
 * list is ever checked, and time is read from App.currentTimeMillis.
 */
package com.gartefen.main.model.cart;

import com.gartefen.main.App;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.model.PictureInfo;
import com.gartefen.main.model.Promotion;
import com.gartefen.main.model.response.ProductSkuResponse;
import com.gartefen.main.model.response.SkuResponse;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductItem extends CartData {

    private final ProductSkuResponse mProduct;

    public ProductItem(ProductSkuResponse product, String shopId, String title) {
        super(CART_PRODUCT_ITEM, shopId, title);
        mProduct = product;
    }

    public PictureInfo getPicture() {
        // Returns null when the product has no pictures, so the view needs a placeholder for that
        // case.
        return mProduct.getPictures() != null && !mProduct.getPictures().isEmpty()
                ? mProduct.getPictures().get(0) : null;
    }

    public MoneyAmount getPrice() {
        // The promotion price applies only while started <= now < finished. Example: started 100,
        // finished 200; at now 150 the promotion price is returned, at now 200 the regular product
        // price is.
        if (mProduct.getPromotionList() != null && !mProduct.getPromotionList().isEmpty()) {
            Promotion promotion = mProduct.getPromotionList().get(0);
            if (promotion.getStarted() <= App.currentTimeMillis() && promotion.getFinished() > App.currentTimeMillis())
                return promotion.getPrice();
        }
        return mProduct.getPrice();
    }

    /**
     * A product counts as a SKU variant whenever it carries a SKU id.
     */
    public boolean isSku() {
        return mProduct.getSkuId() != null;
    }

    public List<SkuResponse.SingleAttribute> getAttributeList() {
        // Sorts the product's own list in place by attribute type, so every holder of that list
        // sees the new order; the list must be non-null.
        Collections.sort(mProduct.getAttributeList(), new Comparator<SkuResponse.SingleAttribute>() {
            @Override
            public int compare(SkuResponse.SingleAttribute lhs, SkuResponse.SingleAttribute rhs) {
                return lhs.getType().compareTo(rhs.getType());
            }
        });
        return mProduct.getAttributeList();
    }

    public String getProductId() {
        return mProduct.getId();
    }

    public String getSkuId() {
        return mProduct.getSkuId();
    }

    public ProductSkuResponse getProduct() {
        return mProduct;
    }

    /**
     * With soon true, reports a promotion that has not started yet; with soon false, reports one
     * that has not finished yet, which also covers one not yet started. Example: started 300,
     * finished 400, now 150: both calls return true; at now 350 only soon=false returns true.
     */
    public boolean isPromotion(boolean soon) {
        if (mProduct.getPromotionList() != null && !mProduct.getPromotionList().isEmpty()) {
            Promotion promotion = mProduct.getPromotionList().get(0);
            if ((promotion.getStarted() > App.currentTimeMillis()) && soon) {
                return true;
            }
            if ((promotion.getFinished() > App.currentTimeMillis()) && !soon) {
                return true;
            }
        }
        return false;
    }
}
