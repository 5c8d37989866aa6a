/*
 * Builds a phone-number request whose endpoint depends on whether a current number exists: set
 * when there is none, change when one is being replaced. Both forms also send the verification key
 * and code.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.request.Request;

import xyz.truenight.utils.Utils;

public class ChangePhoneRequest extends Request {

	/**
	 * An empty current number, as judged by Utils.isEmpty, picks the set endpoint and sends only
	 * the new number as phoneNumber. Otherwise the change endpoint gets both numbers.
	 */
	public ChangePhoneRequest(String phoneNumber, String newPhoneNumber, String key, String code) {
		if (Utils.isEmpty(phoneNumber)) {
			setUrl("/beta/auth/phone/set");
			addProperty("phoneNumber", newPhoneNumber);
		} else {
			setUrl("/beta/auth/phone/change");
			addProperty("phoneNumber", phoneNumber);
			addProperty("newPhoneNumber", newPhoneNumber);
		}
		addProperty("key", key);
		addProperty("code", code);
	}

	/**
	 * Gives the same result as passing an empty current number to the four-argument constructor.
	 */
	public ChangePhoneRequest(String newPhoneNumber, String key, String code) {
		super("/beta/auth/phone/set");
		addProperty("phoneNumber", newPhoneNumber);
		addProperty("key", key);
		addProperty("code", code);
	}
}
