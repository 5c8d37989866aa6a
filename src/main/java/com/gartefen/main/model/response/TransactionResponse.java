package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.util.helper.FormatHelper;

public class TransactionResponse extends Response {

    public TransactionResponse() {
    }

    @SerializedName("description")
    String description;
    @SerializedName("txType")
    String txType;
    @SerializedName("amount")
    MoneyAmount amount;
    @SerializedName("date")
    long date;
    @SerializedName("refId")
    String refId;
    @SerializedName("orderNum")
    String orderNum;
    @SerializedName("withdraw")
    WalletResponse.WalletWithdrawDetail withdraw;
    @SerializedName("txId")
    String txId;

    public String getId() {
        return txId;
    }

    public String getRefId() {
        return refId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getTxType() {
        return txType;
    }

    public long getDate() {
        return date;
    }

    public String getFormattedDate() {
        return FormatHelper.orderDate(date);
    }

    public MoneyAmount getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The match ignores case, and a null txType gives false.
     */
    public boolean isWithdraw() {
        return "WITHDRAW".equalsIgnoreCase(txType) || "CANCEL_WITHDRAW".equalsIgnoreCase(txType);
    }

    /**
     * Unlike isWithdraw, this match is case-sensitive. Unknown types are returned as they are. A
     * null txType throws, because switching on a null String throws NullPointerException.
     */
    public String getTypeName() {
        String result = txType;
        switch (txType) {
            case "RELEASE":
                result = App.getInstance().getString(R.string.transaction_release_msg);
                break;
            case "RELEASE_FINAL":
                result = App.getInstance().getString(R.string.transaction_release_final_msg);
                break;
            case "WITHDRAW":
                result = App.getInstance().getString(R.string.withdraw);
                break;
            case "CANCEL_WITHDRAW":
                result = App.getInstance().getString(R.string.withdraw_cancel);
                break;
            case "CANCEL":
                result = App.getInstance().getString(R.string.cancel);
                break;
        }
        return result;
    }

    /**
     * Never returns null. A missing withdraw is replaced by WalletWithdrawDetail.NULL and stored
     * on the first call.
     */
    public WalletResponse.WalletWithdrawDetail getWithdrawDetails() {
        fixNulls();
        return withdraw;
    }

    private void fixNulls() {
        if (withdraw == null) {
            withdraw = WalletResponse.WalletWithdrawDetail.NULL;
        }
    }
}
