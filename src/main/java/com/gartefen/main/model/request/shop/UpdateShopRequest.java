/*
 * Serialises a shop's editable data for the update call: ShopInfo copies each field out of a
 * ShopResponse, ShopRequestBody nests it under "shop", and that body becomes the request's
 * property object; the reply is parsed as a ShopId.
 */
package com.gartefen.main.model.request.shop;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.ShopAddress;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.ShopId;
import com.gartefen.main.model.response.ShopResponse;

import java.util.List;

public class UpdateShopRequest extends Request<ShopId> {

    public UpdateShopRequest(ShopResponse shop) {
        super("/beta/shop/update", ShopId.class);
        setProperty(new ShopRequestBody(shop));
    }

    /**
     * Runs the one-argument constructor first, so the shop body is set before paymentProvider is
     * added through getProperties(); the nested shop object also has its own paymentProvider
     * field, filled from the shop.
     */
    public UpdateShopRequest(ShopResponse shop, int paymentProvider) {
        this(shop);
        getProperties().addProperty("paymentProvider", paymentProvider);
    }

    /**
     * Wrapper whose only field Gson writes under the JSON key "shop".
     */
    private class ShopRequestBody {

        @SerializedName("shop")
        private ShopInfo mShopInfo;

        public ShopRequestBody(ShopResponse shop) {
            mShopInfo = new ShopInfo(shop);
        }
    }

    private class ShopInfo {

        @SerializedName("shopId")
        private String mId;

        @SerializedName("name")
        private String mTitle;

        @SerializedName("avatar")
        private String mAvatarId;

        @SerializedName("cover")
        private String mCoverId;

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

        /**
         * Boxed Integer, so unlike an int field it can hold null.
         */
        @SerializedName("paymentProvider")
        private Integer mPaymentProvider;

        @SerializedName("deliveryDescription")
        private String mDeliveryDescription;

        @SerializedName("paymentDescription")
        private String mPaymentDescription;

        /**
         * Copies all twelve fields one by one from the shop; a field added to ShopInfo stays null
         * in the request unless it is also copied here.
         */
        public ShopInfo(ShopResponse shop) {
            mId = shop.getId();
            mTitle = shop.getTitle();
            mAvatarId = shop.getAvatarId();
            mCoverId = shop.getCoverId();
            mDescription = shop.getDescription();
            mPhone = shop.getPhone();
            mPaymentTypes = shop.getPaymentTypes();
            mDeliveryTypes = shop.getDeliveryTypes();
            mAddressList = shop.getAddressList();
            mPaymentProvider = shop.getPaymentProvider();
            mDeliveryDescription = shop.getDeliveryDescription();
            mPaymentDescription = shop.getPaymentDescription();
        }
    }
}
