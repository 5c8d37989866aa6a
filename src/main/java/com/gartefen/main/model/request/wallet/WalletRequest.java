/*
 * Reads the wallet with a GET to /beta/wallet/ and parses the reply into a WalletResponse.
 */
package com.gartefen.main.model.request.wallet;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.WalletResponse;

public class WalletRequest extends Request {

    public WalletRequest() {
        super("GET", "/beta/wallet/", WalletResponse.class);
    }
}
