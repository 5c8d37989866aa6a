/*
 * A profile list item that carries no data and is tagged only with the header view type.
 */
package com.gartefen.main.model.profile;

public class ProfileHeader extends ProfileData {
    public ProfileHeader() {
        super(PROFILE_HEADER);
    }
}
