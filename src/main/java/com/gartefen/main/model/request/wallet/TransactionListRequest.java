/*
 * Fetches the wallet's transaction list with GET; the anonymous TypeToken subclass keeps the full
 * ArrayList<TransactionResponse> type, which a plain Class object would lose to erasure.
 */
package com.gartefen.main.model.request.wallet;

import com.google.gson.reflect.TypeToken;
import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.TransactionResponse;

import java.util.ArrayList;

public class TransactionListRequest extends Request {

    public TransactionListRequest() {
        super("GET", "/beta/wallet/tx", new TypeToken<ArrayList<TransactionResponse>>() {
        }.getType());
    }
}
