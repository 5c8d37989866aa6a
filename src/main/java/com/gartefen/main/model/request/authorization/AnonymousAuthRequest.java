/*
 * Builds the request for /beta/auth/anonymous/, whose only property is a fresh DeviceInfo passed
 * to setProperty, and expects a plain Response.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.DeviceInfo;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class AnonymousAuthRequest extends Request {

	public AnonymousAuthRequest() {
		super("/beta/auth/anonymous/", Response.class);
		setProperty(new DeviceInfo());
	}
}
