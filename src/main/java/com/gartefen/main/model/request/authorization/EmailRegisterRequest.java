/*
 * Builds an email sign-up request for /beta/auth/email/register/. It first passes a DeviceInfo to
 * setProperty, then adds name, email and password, and its generic type gives UserIdResponse as
 * the result.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.DeviceInfo;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.UserIdResponse;

public class EmailRegisterRequest extends Request<UserIdResponse> {

	public EmailRegisterRequest(String name, String email, String password) {
		super("/beta/auth/email/register/");
		setProperty(new DeviceInfo());
		addProperty("name", name);
		addProperty("email", email);
		addProperty("password", password);
	}

}
