/*
 * Builds a request that saves a profile address, converting the Address into a UserAddress that
 * supplies the request properties, answered by an UpdateAddressResponse.
 */
package com.gartefen.main.model.request.profile;

import com.gartefen.main.model.Address;
import com.gartefen.main.model.UserAddress;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.UpdateAddressResponse;

public class UpdateProfileAddressRequest extends Request<UpdateAddressResponse> {

    public UpdateProfileAddressRequest(Address address) {
        super("/beta/profile/address/");
        setProperty(new UserAddress(address));
    }
}
