/*
 * Requests a withdrawal with PUT; the amount goes as a string exactly as given, with no parsing or
 * checks here.
 */
package com.gartefen.main.model.request.wallet;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class WithdrawRequest extends Request {

    public WithdrawRequest(String amount) {
        super("PUT", "/beta/wallet/withdraw", Response.class);
        getProperties().addProperty("amount", amount);
    }
}
