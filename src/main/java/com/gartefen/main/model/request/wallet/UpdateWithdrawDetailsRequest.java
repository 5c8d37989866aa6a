/*
 * Saves the payout details for withdrawals; both constructors POST to the same path and response
 * type, and withdrawType tells the two body shapes apart.
 */
package com.gartefen.main.model.request.wallet;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.Response;

public class UpdateWithdrawDetailsRequest extends Request {

    /**
     * Bank variant: sets withdrawType CHINA_BANK plus the account, bank name and holder name.
     */
    public UpdateWithdrawDetailsRequest(String chinaBankAccount, String chinaBankName, String chinaBankHolderName) {
        super("POST", "/beta/wallet/withdraw_details", Response.class);
        getProperties().addProperty("withdrawType", "CHINA_BANK");
        getProperties().addProperty("chinaBankAccount", chinaBankAccount);
        getProperties().addProperty("chinaBankName", chinaBankName);
        getProperties().addProperty("chinaBankHoldername", chinaBankHolderName);
    }

    /**
     * Alipay variant: sets withdrawType ALIPAY and only the account.
     */
    public UpdateWithdrawDetailsRequest(String alipayAccount) {
        super("POST", "/beta/wallet/withdraw_details", Response.class);
        getProperties().addProperty("withdrawType", "ALIPAY");
        getProperties().addProperty("alipayAccount", alipayAccount);
    }

}
