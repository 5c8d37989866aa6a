/*
 * Models a shop address that Gson maps from JSON: a composite id, the address text, a comment and
 * coordinates. The copy constructor and update() apply the same copy rules, and the text getters
 * pass their values through TextHelper.makeNotNull. equals delegates to Latte.equal, while
 * hashCode looks only at the two text fields.
 */
package com.gartefen.main.model;

import android.location.Location;
import android.location.LocationManager;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.util.helper.TextHelper;

import xyz.truenight.latte.Latte;

public class ShopAddress {
    @SerializedName("id")
    private ShopAddressId mId;
    @SerializedName("address")
    private String mAddress;
    @SerializedName("comment")
    private String mComment;
    @SerializedName("lat")
    private double mLatitude;
    @SerializedName("lon")
    private double mLongitude;

    /**
     * The text fields start empty rather than null, and latitude and longitude keep their default
     * of 0.0.
     */
    public ShopAddress() {
        mId = null;
        mAddress = "";
        mComment = "";
    }

    public ShopAddress(ShopAddressId id, String address, String comment,
                       double latitude, double longitude) {
        mId = id;
        mAddress = address;
        mComment = comment;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public ShopAddress(ShopAddress copy) {
        // If the source has no id, mId keeps its default of null.
        if (copy.mId != null) {
            mId = copy.mId;
        }
        mAddress = copy.mAddress;
        mComment = copy.mComment;
        mLatitude = copy.mLatitude;
        mLongitude = copy.mLongitude;
    }

    public void update(ShopAddress copy) {
        // An incoming null id leaves the current id in place, so updating from an address without
        // an id does not erase this one's id.
        if (copy.mId != null) {
            mId = copy.mId;
        }
        mAddress = copy.mAddress;
        mComment = copy.mComment;
        mLatitude = copy.mLatitude;
        mLongitude = copy.mLongitude;
    }

    /**
     * Returns only the addedTime part of the composite id, or null while no id is set.
     */
    public String getId() {
        if (mId == null) {
            return null;
        }
        return mId.getAdded();
    }

    public ShopAddressId getIdFullData() {
        return mId;
    }

    public String getAddress() {
        return TextHelper.makeNotNull(mAddress);
    }

    public String getComment() {
        return TextHelper.makeNotNull(mComment);
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public Location getLocation() {
        // The GPS provider name is only the label of the Location; just latitude and longitude are
        // filled in, and every other field keeps its default.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(mLatitude);
        location.setLongitude(mLongitude);
        return location;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setLatitude(double lat) {
        mLatitude = lat;
    }

    public void setLongitude(double lon) {
        mLongitude = lon;
    }

    public void setId(ShopAddressId id) {
        this.mId = id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ShopAddress) {
            return Latte.equal(this, o);
        }
        return false;
    }

    /**
     * Only address and comment feed the hash, so addresses that differ only in id or coordinates
     * share a hash value.
     */
    @Override
    public int hashCode() {
        int result = mAddress != null ? mAddress.hashCode() : 0;
        result = 31 * result + (mComment != null ? mComment.hashCode() : 0);
        return result;
    }
}
