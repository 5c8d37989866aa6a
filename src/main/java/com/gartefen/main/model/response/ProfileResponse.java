/*
 * Holds a user's profile read from JSON: identity, contact data, avatar, addresses, shop ids and
 * counters. The copy constructor goes through update, which copies the confirmed accounts, the
 * addresses and the shop ids into new objects. Setters replace single fields and store the given
 * values as they are. The shop helpers treat the first entry in mShopIds as the user's shop, and
 * getAddressById searches the address list by id.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.Address;
import com.gartefen.main.model.ConfirmedAccounts;

import java.util.ArrayList;
import java.util.List;

import xyz.truenight.latte.UnorderedCollection;
import xyz.truenight.utils.Utils;

public class ProfileResponse extends Response {

    @SerializedName("userId") private String mId;
    @SerializedName("phone") private String mPhone;
    @SerializedName("email") private String mEmail;
    @SerializedName("name") private String mName;
    @SerializedName("avatar") private String mAvatarId;
    @SerializedName("avatarUrls") @UnorderedCollection private ArrayList<String> mAvatarUrls;
    @SerializedName("addresses") private ArrayList<Address> mAddressList;
    @SerializedName("confirmedAccounts") private ConfirmedAccounts mConfirmedAccounts;
    @SerializedName("shopIds") private ArrayList<String> mShopIds;
    @SerializedName("myOrderedShopIds") @UnorderedCollection private ArrayList<String> mOrderedShopIds;
    @SerializedName("ordersCount") private int mOrdersCount;
    @SerializedName("subscriptionsCount") private int mSubscriptionsCount;
    @SerializedName("favoritesCount") private int mFavoritesCount;

    public ProfileResponse(ProfileResponse profile) {
        update(profile);
    }

    /**
     * Avatar URLs must be non-null because the ArrayList copy constructor throws on
     * null. Ordered shop ids are not copied, so a copy leaves them null.
     */
    public void update(ProfileResponse profile) {
        mId = profile.mId;
        mName = profile.mName;
        mAvatarId = profile.mAvatarId;
        mOrdersCount = profile.mOrdersCount;
        mSubscriptionsCount = profile.mSubscriptionsCount;
        mFavoritesCount = profile.mFavoritesCount;
        mPhone = profile.mPhone;
        mEmail = profile.mEmail;
        // A new ConfirmedAccounts is built from the source's, so changes to one are not seen in
        // the other.
        mConfirmedAccounts = new ConfirmedAccounts(profile.mConfirmedAccounts);
        mAvatarUrls = new ArrayList<>(profile.mAvatarUrls);

        // Copies each address into a new Address, so editing a copy does not touch the source. A
        // null source list becomes an empty list, not null.
        ArrayList<Address> addressList = new ArrayList<>();
        if (profile.mAddressList != null) {
            for (Address address : profile.mAddressList) {
                addressList.add(new Address(address));
            }
        }
        mAddressList = addressList;
        // Shop ids are copied into a new list, but null stays null, unlike the address list.
        mShopIds = profile.mShopIds == null ? null : new ArrayList<>(profile.mShopIds);
    }

    public ConfirmedAccounts getConfirmedAccounts() {
        return mConfirmedAccounts;
    }

    public List<Address> getAddressList() {
        return mAddressList;
    }

    public ArrayList<String> getAvatarUrls() {
        return mAvatarUrls;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }

    public int getFavoritesCount() {
        return mFavoritesCount;
    }

    public int getSubscriptionsCount() {
        return mSubscriptionsCount;
    }

    public int getOrdersCount() {
        return mOrdersCount;
    }

    public String getAvatarId() {
        return mAvatarId;
    }

    public String getName() {
        return mName;
    }

    public String getId() {
        return mId;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up here.
     */
    public void setAddressList(ArrayList<Address> addressList) {
        mAddressList = addressList;
    }

    public void setAvatar(String avatar) {
        mAvatarId = avatar;
    }

    public List<String> getShopIdList() {
        return mShopIds;
    }

    /**
     * True only when there is at least one shop id.
     */
    public boolean haveShop() {
        return getShopIdList() != null && getShopIdList().size() > 0;
    }

    public void setAvatarUrls(ArrayList<String> urls) {
        mAvatarUrls = urls;
    }

    /**
     * Returns the first shop id, or null when the user has none.
     */
    public String getShopId() {
        return haveShop() ? getShopIdList().get(0) : null;
    }

    /**
     * Searches linearly with Utils.equal and returns the first address whose id matches, or null.
     * mAddressList must be non-null here. update always leaves it non-null, but setAddressList can
     * store null.
     */
    public Address getAddressById(String id) {
        for (Address address : mAddressList) {
            if (Utils.equal(address.getId(), id)) {
                return address;
            }
        }
        return null;
    }

    /**
     * True when the phone is non-empty and starts with "86" or "+86". A number with any other
     * prefix, or no phone at all, gives false.
     */
    public boolean isChinaUser() {
        return !Utils.isEmpty(mPhone) && (mPhone.startsWith("86") || mPhone.startsWith("+86"));
    }

    public ArrayList<String> getOrderedShopIds() {
        return mOrderedShopIds;
    }
}
