/*
 * Builds a phone sign-up request for /beta/auth/phone/register/. A DeviceInfo is passed to
 * setProperty first, then name, phone number, password and email are added, and UserIdResponse is
 * the generic result type.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.DeviceInfo;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.UserIdResponse;

public class PhoneRegisterRequest extends Request<UserIdResponse> {

	public PhoneRegisterRequest(String phone, String name, String email, String password) {
		super("/beta/auth/phone/register/");
		setProperty(new DeviceInfo());
		getProperties().addProperty("name", name);
		getProperties().addProperty("phoneNumber", phone);
		getProperties().addProperty("password", password);
		getProperties().addProperty("email", email);
	}
}
