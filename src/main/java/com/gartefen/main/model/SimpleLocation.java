package com.gartefen.main.model;

import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point with its address parts, shared by the delivery address and shop address screens and the
 * location filter. Stored as JSON in the preferences. Text fields start empty, never null.
 */
public class SimpleLocation {

    public static final SimpleLocation MOSCOW = new SimpleLocation(55.755826, 37.617300, "Россия, Москва", "Москва");
    public static final SimpleLocation RUSSIA = new SimpleLocation(61.524010, 105.318756, "Россия", "");

    public double latitude;
    public double longitude;
    public String title = "";
    public String line = "";
    public String city = "";
    public String postal = "";
    public String country = "";
    public String countryCode = "";
    public String comment = "";
    public String recipientName = "";
    public String recipientPhone = "";

    private AddressId mAddressId;
    private ShopAddressId mShopAddressId;

    public SimpleLocation() {
    }

    private SimpleLocation(double latitude, double longitude, String line, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.line = line;
        this.city = city;
        this.country = "Россия";
        this.countryCode = "RU";
    }

    public SimpleLocation(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * A delivery address; its id is kept so getDeliveryAddress gives it back.
     */
    public SimpleLocation(Address address) {
        if (address != null) {
            mAddressId = address.getIdFullData();
            title = address.getTitle();
            line = address.getLine();
            city = address.getCity();
            postal = address.getPostal();
            country = address.getCountry();
            countryCode = address.getCountryCode();
            comment = address.getComments();
            recipientName = address.getFullname();
            recipientPhone = address.getPhone();
            latitude = address.getLatitude();
            longitude = address.getLongitude();
        }
    }

    /**
     * A shop address; its id is kept so getShopAddress gives it back.
     */
    public SimpleLocation(ShopAddress address) {
        if (address != null) {
            mShopAddressId = address.getIdFullData();
            line = address.getAddress();
            comment = address.getComment();
            latitude = address.getLatitude();
            longitude = address.getLongitude();
        }
    }

    public SimpleLocation(SimpleLocation location) {
        set(location);
    }

    /**
     * Copies every field, ids included. A null source changes nothing.
     */
    public void set(SimpleLocation location) {
        if (location != null) {
            latitude = location.latitude;
            longitude = location.longitude;
            title = location.title;
            line = location.line;
            city = location.city;
            postal = location.postal;
            country = location.country;
            countryCode = location.countryCode;
            comment = location.comment;
            recipientName = location.recipientName;
            recipientPhone = location.recipientPhone;
            mAddressId = location.mAddressId;
            mShopAddressId = location.mShopAddressId;
        }
    }

    /**
     * Takes the coordinates and the non-empty text fields of the given location, for example a
     * geocoder result; ids and the fields it leaves empty are kept.
     */
    public void update(SimpleLocation location) {
        if (location == null) {
            return;
        }
        latitude = location.latitude;
        longitude = location.longitude;
        title = pick(location.title, title);
        line = pick(location.line, line);
        city = pick(location.city, city);
        postal = pick(location.postal, postal);
        country = pick(location.country, country);
        countryCode = pick(location.countryCode, countryCode);
        comment = pick(location.comment, comment);
        recipientName = pick(location.recipientName, recipientName);
        recipientPhone = pick(location.recipientPhone, recipientPhone);
    }

    private static String pick(String value, String current) {
        return TextUtils.isEmpty(value) ? current : value;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public void setAddressId(AddressId addressId) {
        mAddressId = addressId;
    }

    /**
     * A delivery address built from these fields, carrying the delivery address id if there is one.
     */
    public Address getDeliveryAddress() {
        Address address = new Address(title, postal, country, countryCode, "", city, line, comment,
                recipientName, recipientPhone, latitude, longitude);
        address.setId(mAddressId);
        return address;
    }

    /**
     * A shop address built from the line, comment and coordinates, carrying the shop address id if
     * there is one.
     */
    public ShopAddress getShopAddress() {
        return new ShopAddress(mShopAddressId, line, comment, latitude, longitude);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimpleLocation)) {
            return false;
        }
        SimpleLocation other = (SimpleLocation) o;
        return Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && TextUtils.equals(line, other.line);
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return line + " (" + latitude + ", " + longitude + ")";
    }
}
