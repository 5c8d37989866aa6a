/*
 * Builds a PUT request setting the profile's sex property from the given Gender.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.Gender;
import com.gartefen.main.model.request.Request;

public class SetGenderRequest extends Request {

    public SetGenderRequest(Gender gender) {
        super("PUT", "/beta/profile/sex");
        addProperty("sex", gender);
    }
}
