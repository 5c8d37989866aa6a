/*
 * Sets a new password through /beta/auth/password/new. It proves the reset with the token (sent as
 * key), the phone number and its code, and expects a UserIdResponse.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.UserIdResponse;

public class PhoneResetPasswordRequest extends Request {

	public PhoneResetPasswordRequest(String token, String phone, String code, String password) {
		super("/beta/auth/password/new", UserIdResponse.class);
		getProperties().addProperty("key", token);
		getProperties().addProperty("phoneNumber", phone);
		getProperties().addProperty("code", code);
		getProperties().addProperty("password", password);
	}

}
