/*
 * A profile list item holding one Address, set once in the constructor, and tagged with the
 * address-title view type.
 */
package com.gartefen.main.model.profile;

import com.gartefen.main.model.Address;

public class ProfileAddressTitle extends ProfileData {
    private final Address mAddress;

    public Address getAddress() {
        return mAddress;
    }

    public ProfileAddressTitle(Address address) {
        super(PROFILE_ADDRESS_TITLE);
        mAddress = address;
    }
}
