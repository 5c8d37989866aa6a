/*
 * Builds a DELETE request removing the profile address with the given id, answered by a plain
 * Response.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class DeleteProfileAddressRequest extends Request {

    public DeleteProfileAddressRequest(String addressId) {
        super("DELETE", "/beta/profile/address/" + addressId, Response.class);
    }
}
