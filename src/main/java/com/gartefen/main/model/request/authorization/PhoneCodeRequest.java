/*
 * Asks /beta/auth/phone/code/ to send a code to a phone number for a given action, with the JSON
 * flag turned off and a CodeResponse expected.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.CodeResponse;

public class PhoneCodeRequest extends Request {

	/**
	 * Values for the action argument. The constructor sends whatever string it receives without
	 * checking it against these.
	 */
	public static final String ACTION_REGISTER = "REGISTER";
	public static final String ACTION_RESET_PASS = "RESET_PASS";
	public static final String ACTION_CHANGE_PHONE = "CHANGE_PHONE";

	public PhoneCodeRequest(String phone, String action) {
		super("/beta/auth/phone/code/", CodeResponse.class);
		addProperty("phoneNumber", phone);
		addProperty("action", action);
		setJson(false);
	}

}
