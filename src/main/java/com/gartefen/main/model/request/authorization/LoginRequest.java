/*
 * Builds a login request that picks the email or phone endpoint from the shape of one identifier.
 * It sends that identifier with the password and a DeviceInfo, and expects a UserIdResponse.
 */
package com.gartefen.main.model.request.authorization;

import com.gartefen.main.model.DeviceInfo;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.UserIdResponse;

public class LoginRequest extends Request {

	private static final String PHONE_QUERY = "/beta/auth/phone/login/";
	private static final String EMAIL_QUERY = "/beta/auth/email/login/";

	/**
	 * Input that is neither an email nor a phone makes the constructor throw
	 * IllegalArgumentException carrying the input. A phone is reduced to digits, so "+7 900 123"
	 * is sent as "7900123".
	 */
	public LoginRequest(String phoneOrEmail, String password) {
		super(UserIdResponse.class);
		setProperty(new DeviceInfo());
		String query;
		if (isEmail(phoneOrEmail)) {
			query = EMAIL_QUERY;
			getProperties().addProperty("email", phoneOrEmail);
		} else if (isPhone(phoneOrEmail)) {
			query = PHONE_QUERY;
			getProperties().addProperty("phoneNumber", phoneOrEmail.replaceAll("[^0-9]", ""));
		} else throw new IllegalArgumentException(phoneOrEmail);
		setUrl(query);
		getProperties().addProperty("password", password);
	}

	/**
	 * Takes the identifier and password from the first two elements. With fewer than two elements
	 * it throws ArrayIndexOutOfBoundsException, and extra elements are ignored.
	 */
	public LoginRequest(String... authData) {
		this(authData[0], authData[1]);
	}

	/**
	 * Removes spaces and one leading plus, then requires every remaining character to be a digit,
	 * so "+7 900 123" passes and "7-900" fails.
	 */
	public static boolean isPhone(String phoneOrEmail) {
		String modified = phoneOrEmail.replaceAll(" ", "");
		if (modified.startsWith("+")) {
			modified = modified.substring(1, modified.length());
		}
		for (char c : modified.toCharArray()) {
			if (!Character.isDigit(c))
				return false;
		}
		return true;
	}

	public static boolean isEmail(String phoneOrEmail) {
		// The whole string must match, with exactly one @, a non-empty part before it, and after
		// it a dot followed by a non-empty last part.
		return phoneOrEmail.matches("([A-z0-9\\+\\. -]+)@([A-z0-9\\+\\. -]+)\\.([A-z0-9\\+ -]+)");
	}
}
