/*
 * A profile list item that carries no data and is tagged only with the address-add view type.
 */
package com.gartefen.main.model.profile;

public class ProfileAddressAdd extends ProfileData {
    public ProfileAddressAdd() {
        super(PROFILE_ADDRESS_ADD);
    }
}
