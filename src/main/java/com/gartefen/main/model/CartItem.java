/*
 * Assembles the display rows for one shop's cart. The add methods append product, delivery,
 * payment and summary rows to mCartDataList in call order, and they also keep typed references and
 * a separate product list. The address preview is stored but never added as a row; fullSize counts
 * it as one extra row only for courier delivery. The shop id comes from the summary, so getShopId
 * stays null until addSummary runs.
 */
package com.gartefen.main.model;

import com.gartefen.main.model.cart.AddressPreview;
import com.gartefen.main.model.cart.CartAddressTitle;
import com.gartefen.main.model.cart.CartData;
import com.gartefen.main.model.cart.DeliveryType;
import com.gartefen.main.model.cart.PaymentType;
import com.gartefen.main.model.cart.ProductItem;
import com.gartefen.main.model.cart.Summary;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.utils.Utils;

public class CartItem {
    private String mShopId;
    private String mSelectedAddressId = null;
    /**
     * Package-private, and the order of the add calls sets the row order shown to the user.
     */
    List<CartData> mCartDataList = new ArrayList<>();
    private List<ProductItem> mProductItemList = new ArrayList<>();

    private Summary mSummary;
    private DeliveryType mDeliveryType;
    private PaymentType mPaymentType;
    private AddressPreview mAddressPreview;

    public String getShopId() {
        return mShopId;
    }

    public int size() {
        return mCartDataList.size();
    }

    public int fullSize() {
        // For example, three rows with courier delivery and a preview give 4, while the same rows
        // with pickup, or with no preview, give 3.
        return mDeliveryType != null && mDeliveryType.getCurrent() == Cart.DELIVERY_COURIER ? mCartDataList.size() + (mAddressPreview != null ? 1 : 0) : mCartDataList.size();
    }

    public List<CartData> getCartDataList() {
        return mCartDataList;
    }

    public void addProductItem(ProductItem item) {
        mProductItemList.add(item);
        mCartDataList.add(item);
    }

    public ProductItem getFirstProduct() {
        return mProductItemList.isEmpty() ? null : mProductItemList.get(0);
    }

    public int getProductsSize() {
        return mProductItemList.size();
    }

    public void addDeliveryType(DeliveryType item) {
        mDeliveryType = item;
        mCartDataList.add(item);
    }

    public void addPaymentType(PaymentType item) {
        mPaymentType = item;
        mCartDataList.add(item);

    }

    public void addSummary(Summary item) {
        mSummary = item;
        mCartDataList.add(item);
        mShopId = item.getShopId();
    }

    public void addAddressPreview(AddressPreview addressPreview) {
        mAddressPreview = addressPreview;
    }

    public DeliveryType getDeliveryType() {
        return mDeliveryType;
    }

    public PaymentType getPaymetType() {
        return mPaymentType;
    }

    public Summary getSummary() {
        return mSummary;
    }

    /**
     * Removes a product from both lists so they stay in step; removing by position touches only
     * the row list, so the product list and typed fields keep the old entry.
     */
    public void removeItem(CartData item) {
        if (item instanceof ProductItem) {
            mProductItemList.remove(item);
        }
        mCartDataList.remove(item);
    }

    public void removeItem(int pos) {
        mCartDataList.remove(pos);
    }

    private void calculatePositions() {

    }

    public boolean isAddressSelected(CartAddressTitle item) {
        // Matches by the address's added id; nothing counts as selected until setSelectedAddress
        // receives a non-null id.
        return Utils.equal(mSelectedAddressId, item.getAddress().getId());
    }

    public void setSelectedAddress(String id) {
        // A null id is ignored, so once an address is selected this method cannot clear the
        // selection.
        if (id != null)
            mSelectedAddressId = id;
    }

    public String getSelectedAddressId() {
        return mSelectedAddressId;
    }

    public List<ProductItem> getProductList() {
        return mProductItemList;
    }

    public AddressPreview getAddressPreview() {
        return mAddressPreview;
    }

    public boolean isOnlinePayment() {
        // Requires both the payment type and the summary to be added first, or it throws
        // NullPointerException; the result is true only for bank card payment when the summary
        // also reports online payment.
        return mPaymentType.getCurrent() == Cart.PAYMENT_BANK_CARD && mSummary.hasOnlinePayment();
    }
}
