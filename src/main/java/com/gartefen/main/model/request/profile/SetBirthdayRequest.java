/*
 * Builds a PUT request setting the profile birthday to the given dateTime string.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;

public class SetBirthdayRequest extends Request {

    public SetBirthdayRequest(String dateTime) {
        super("PUT", "/beta/profile/birthday");
        addProperty("birthday", dateTime);
    }
}
