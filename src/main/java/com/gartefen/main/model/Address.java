/*
 * Holds a postal address and its coordinates, read from and written to JSON through Gson, with a
 * composite AddressId as its identity. A new address starts with empty text fields and no id, and
 * it gets an id only through setId or deserialization. The copy constructor clones every field,
 * while update merges another address in but keeps the current id when the source has none.
 * Equality and hashing use the id when there is one; otherwise they fall back to Response's own
 * equals and hashCode.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.model.response.Response;

import xyz.truenight.latte.Latte;

public class Address extends Response {
    @SerializedName("id")
    private AddressId mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("postal")
    private String mPostal;
    @SerializedName("country")
    private String mCountry;
    @SerializedName("state")
    private String mState;
    @SerializedName("city")
    private String mCity;
    /**
     * The JSON key "line1" maps to mLine, and "line2" (below) maps to mComments, so the field
     * names differ from the wire names.
     */
    @SerializedName("line1")
    private String mLine;
    @SerializedName("line2")
    private String mComments;
    @SerializedName("fullname")
    private String mFullname;
    @SerializedName("phone")
    private String mPhone;
    @SerializedName("countryCode")
    private String mCountryCode;
    @SerializedName("lat")
    private double mLatitude;
    @SerializedName("lon")
    private double mLongitude;

    /**
     * Returns only the "added" part of the composite id, never the user id, or null while the
     * address has no id yet.
     */
    public String getId() {
        return mId == null ? null : mId.getAdded();
    }

    public AddressId getIdFullData() {
        return mId;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getFullname() {
        return mFullname;
    }

    public String getComments() {
        return mComments;
    }

    public String getLine() {
        return mLine;
    }

    public String getCity() {
        return mCity;
    }

    public String getState() {
        return mState;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getPostal() {
        return mPostal;
    }

    public String getTitle() {
        return mTitle;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPostal(String postal) {
        mPostal = postal;
    }

    public void setCountry(String country) {
        mCountry = country;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setLine(String line) {
        mLine = line;
    }

    public void setComments(String comments) {
        mComments = comments;
    }

    public void setFullname(String name) {
        mFullname = name;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    /**
     * Text fields start as empty strings so form getters don't return null for a new address,
     * while mCountryCode stays null and both coordinates stay 0.0.
     */
    public Address() {
        mId = null;
        mTitle = "";
        mPostal = "";
        mCountry = "";
        mState = "";
        mCity = "";
        mLine = "";
        mComments = "";
        mFullname = "";
        mPhone = "";
    }

    /**
     * Copies references field by field, so the copy shares the same AddressId instance as the
     * source.
     */
    public Address(Address location) {
        mId = location.mId;
        mTitle = location.mTitle;
        mPostal = location.mPostal;
        mCountry = location.mCountry;
        mCountryCode = location.mCountryCode;
        mState = location.mState;
        mCity = location.mCity;
        mLine = location.mLine;
        mComments = location.mComments;
        mFullname = location.mFullname;
        mPhone = location.mPhone;
        mLatitude = location.mLatitude;
        mLongitude = location.mLongitude;
    }

    /**
     * The id is left null; it must be assigned later through setId before equality works by id.
     */
    public Address(String title, String postal, String country, String countryCode, String state, String city,
            String line, String comments, String fullname, String phone, double latitude, double longitude) {
        mId = null;
        mTitle = title;
        mPostal = postal;
        mCountry = country;
        mCountryCode = countryCode;
        mState = state;
        mCity = city;
        mLine = line;
        mComments = comments;
        mFullname = fullname;
        mPhone = phone;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    /**
     * Unlike the copy constructor, a source with a null id does not clear this address's id, so
     * merging in edited data keeps the stored identity.
     */
    public void update(Address location) {
        if (location.mId != null) mId = location.mId;
        mTitle = location.mTitle;
        mPostal = location.mPostal;
        mCountry = location.mCountry;
        mCountryCode = location.mCountryCode;
        mState = location.mState;
        mCity = location.mCity;
        mLine = location.mLine;
        mComments = location.mComments;
        mFullname = location.mFullname;
        mPhone = location.mPhone;
        mLatitude = location.mLatitude;
        mLongitude = location.mLongitude;
    }

    public void setId(AddressId id) {
        mId = id;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        // Two addresses that both lack an id defer to Response's equals, because there is no id to
        // compare.
        if (o instanceof Address && mId == null & ((Address) o).mId == null) {
            result = super.equals(o);
        } else if (!(o instanceof Address) || !Latte.equal(mId, ((Address) o).mId)) {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Without an id this uses Response's hashCode, matching the equals branch for two id-less
        // addresses; with an id it hashes only the added string, and a null added string gives 0.
        if (mId == null) return super.hashCode();
        String added = mId.getAdded();
        return added == null ? 0 : added.hashCode();
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
