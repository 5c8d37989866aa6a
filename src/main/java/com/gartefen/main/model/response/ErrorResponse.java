/*
 * Models a server error as a Throwable carrying a code and message, so it can be thrown or
 * returned; shared constants cover the unknown, network, canceled and OK states, and the
 * predicates classify the code.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.util.library.Json;

public class ErrorResponse extends Throwable {

    /**
     * Shared instances; each holds its fixed code and message from ResponseCodes.
     */
    public static final ErrorResponse UNKNOWN_ERROR = new ErrorResponse(ResponseCodes.UNKNOWN_ERROR);
    public static final ErrorResponse NO_NETWORK = new ErrorResponse(ResponseCodes.NETWORK_ERROR);
    public static final ErrorResponse CANCELED = new ErrorResponse(ResponseCodes.CANCELED);
    public static final ErrorResponse NONE = new ErrorResponse(ResponseCodes.OK);

    @SerializedName("message")
    private String mMessage;

    @SerializedName("code")
    private int mCode;

    /**
     * A no-argument instance starts as UNKNOWN_ERROR until its fields are set.
     */
    public ErrorResponse() {
        this(ResponseCodes.UNKNOWN_ERROR);
    }

    public ErrorResponse(ResponseCodes code) {
        super(code.message);
        mMessage = code.message;
        mCode = code.code;
    }

    public boolean isOk() {
        return mCode == ResponseCodes.OK.code;
    }

    /**
     * Any code other than OK or CANCELED counts as an error, including a network error.
     */
    public boolean isError() {
        return !isOk() && !isCanceled();
    }

    public boolean isNetworkError() {
        return mCode == ResponseCodes.NETWORK_ERROR.code;
    }

    public boolean isCanceled() {
        return mCode == ResponseCodes.CANCELED.code;
    }

    public int getCode() {
        return mCode;
    }

    public ResponseCodes getType() {
        return ResponseCodes.getCode(mCode);
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return Json.toJson(this);
    }
}
