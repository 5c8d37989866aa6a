/*
 * Builds a request to /beta/auth/code/check/ that submits a phone number with its received code.
 * The token argument is sent under the name key.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class CodeCheckRequest extends Request {

	public CodeCheckRequest(String token, String phone, String code) {
		super("/beta/auth/code/check/", Response.class);
		getProperties().addProperty("key", token);
		getProperties().addProperty("phoneNumber", phone);
		getProperties().addProperty("code", code);
	}

}
