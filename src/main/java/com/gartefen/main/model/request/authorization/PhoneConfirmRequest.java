/*
 * Builds a request to /beta/auth/phone/confirm/ that confirms a phone number with its code. As in
 * the code check request, the token is sent under the name key.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class PhoneConfirmRequest extends Request {

	public PhoneConfirmRequest(String token, String phone, String code) {
		super("/beta/auth/phone/confirm/", Response.class);
		getProperties().addProperty("key", token);
		getProperties().addProperty("phoneNumber", phone);
		getProperties().addProperty("code", code);
	}

}
