/*
 * Asks /beta/auth/email/code/ for a code, always with action RESET_PASS and with the JSON flag
 * turned off. The phone parameter is sent as the email property.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.CodeResponse;

public class EmailCodeRequest extends Request {

	private static final String ACTION_RESET_PASS = "RESET_PASS";

	public EmailCodeRequest(String phone) {
		super("/beta/auth/email/code/", CodeResponse.class);
		addProperty("email", phone);
		addProperty("action", ACTION_RESET_PASS);
		setJson(false);
	}

}
