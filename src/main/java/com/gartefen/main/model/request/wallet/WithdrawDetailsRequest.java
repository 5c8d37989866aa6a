/*
 * Fetches one withdrawal with GET, with its id appended as the final path segment; the reply is
 * parsed as a plain Response.
 */
package com.gartefen.main.model.request.wallet;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class WithdrawDetailsRequest extends Request {

    public WithdrawDetailsRequest(String id) {
        super("GET", "/beta/wallet/withdraw/" + id, Response.class);
    }

}
