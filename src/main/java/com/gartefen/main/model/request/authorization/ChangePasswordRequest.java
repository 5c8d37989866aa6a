/*
 * Builds a request to /beta/auth/password/change that carries both the current password and the
 * new one, so the server gets both values in a single call.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class ChangePasswordRequest extends Request {

	public ChangePasswordRequest(String password, String newPassword) {
		super("/beta/auth/password/change", Response.class);
		getProperties().addProperty("password", password);
		getProperties().addProperty("newPassword", newPassword);
	}

}
