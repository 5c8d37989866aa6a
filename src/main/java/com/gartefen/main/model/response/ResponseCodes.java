/*
 * Turns a numeric code into a named constant that carries a fixed English message. getCode scans
 * the constants in declaration order and returns the first whose code matches, so callers never
 * get null. The client codes use 0 and negative values, which never clash with the server's
 * four-digit ranges.
 */
package com.gartefen.main.model.response;

/**
 * Error codes of the server's error body ({code, message}), plus the client-side OK, UNKNOWN_ERROR,
 * NETWORK_ERROR and CANCELED. Codes are grouped by area: 1xxx session, 2xxx account, 3xxx cart,
 * 4xxx orders and payment, 5xxx wallet.
 */
public enum ResponseCodes {

    /**
     * OK is 0, so getCode(0) returns OK rather than the fallback.
     */
    OK(0, "OK"),
    /**
     * UNKNOWN_ERROR is also getCode's fallback for any unlisted code, so a real -1 and an unmapped
     * code look the same to callers.
     */
    UNKNOWN_ERROR(-1, "Unknown error"),
    NETWORK_ERROR(-2, "Network error"),
    CANCELED(-3, "Canceled"),

    USER_NOT_FOUND(1000, "User not found"),
    INVALID_SESSION_TOKEN(1001, "Invalid session token"),
    SESSION_EXPIRED_DUE_TO_NEW_PASSWORD(1002, "Session expired due to new password"),
    INVALID_PARAMETER(1003, "Invalid parameter"),
    OLD_APP_VERSION(1004, "Old application version"),

    INVALID_SMS_CODE(2000, "Invalid SMS code"),
    LOGIN_LIMIT_EXCEED(2001, "Login limit exceeded"),
    REGISTRATION_LIMIT_EXCEED(2002, "Registration limit exceeded"),
    USER_ALREADY_REGISTERED(2003, "User already registered"),
    EXPIRED_SMS_TOKEN(2004, "Expired SMS token"),
    INVALID_MSISDN(2005, "Invalid phone number"),
    ACCOUNT_NOT_EXIST(2006, "Account does not exist"),
    WRONG_PASSWORD(2007, "Wrong password"),
    IDENTICAL_PASSWORDS(2008, "New password is identical to the old one"),
    IDENTICAL_PHONE(2009, "New phone is identical to the old one"),
    IDENTICAL_EMAIL(2010, "New e-mail is identical to the old one"),

    ADV_NOT_EXISTS(3000, "Product does not exist"),
    ADV_WAS_MODIFIED(3001, "Product was modified"),
    DELETED_ADV_IN_CART(3002, "Deleted product in cart"),
    DELIVERY_TYPE_MISSING(3003, "Delivery type missing"),
    PAYMENT_TYPE_MISSING(3004, "Payment type missing"),
    ADDRESS_MISSING(3005, "Address missing"),
    USER_ADDRESS_NOT_FOUND(3006, "User address not found"),
    SKU_WAS_CHANGED(3007, "SKU was changed"),
    SKU_TO_ADV_IS_INCONSISTENT(3008, "SKU does not belong to the product"),

    IS_FINAL_STATUS(4000, "Order is in a final status"),
    NOT_AVAILABLE_TRANSITION(4001, "Status transition not available"),
    ORDER_ALREADY_PAID(4002, "Order already paid"),
    ORDER_NOT_PAYABLE(4003, "Order cannot be paid online"),
    PAYMENT_GATE_ERROR(4004, "Payment gate error"),
    CANCEL_ERROR(4005, "Payment cancel failed"),
    ALREADY_CANCELLED(4006, "Payment already cancelled"),
    CANCEL_NOT_SUPPORTED(4007, "Payment cancel not supported"),

    NO_WITHDRAW_DETAILS(5000, "No withdrawal details"),
    WITHDRAW_CONCURRENT_ERROR(5001, "Concurrent withdrawal");

    /**
     * getCode matches on this value. The message is plain English text, not a localized resource.
     */
    public final int code;
    public final String message;

    ResponseCodes(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Unknown codes map to UNKNOWN_ERROR.
     */
    public static ResponseCodes getCode(int code) {
        // A linear scan over values(), which returns a new array copy on each call. With 39
        // constants the cost stays small.
        for (ResponseCodes value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        // For example, getCode(2007) returns WRONG_PASSWORD, while getCode(9999) matches nothing
        // and ends here with UNKNOWN_ERROR.
        return UNKNOWN_ERROR;
    }
}
