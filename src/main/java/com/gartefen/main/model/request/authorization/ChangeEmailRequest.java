/*
 * Builds a request to /beta/auth/email/change that carries one email property, passed in as given,
 * and expects a plain Response.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class ChangeEmailRequest extends Request {

	public ChangeEmailRequest(String email) {
		super("/beta/auth/email/change", Response.class);
		getProperties().addProperty("email", email);
	}

}
