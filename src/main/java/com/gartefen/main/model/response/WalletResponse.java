/*
 * Holds a Gson-mapped wallet payload: withdrawal details, a balance of deposit and withdraw
 * amounts, payout amounts by stage, and the shop id. Gson fills the fields by their
 * @SerializedName keys. A caller then runs fixNulls so that absent nested objects and amounts
 * become shared NULL placeholders, and the getters on Balance and PaymentInformation return
 * non-null values. WalletWithdrawDetail gets no such pass, so its strings can remain null. Its
 * getSummary turns them into display text using string resources from the App instance.
 */
package com.gartefen.main.model.response;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;
import com.gartefen.main.R;
import com.gartefen.main.model.MoneyAmount;
import com.gartefen.main.util.helper.TextHelper;

public class WalletResponse {

    @SerializedName("walletWithdrawDetail")
    WalletWithdrawDetail walletWithdrawDetail;

    @SerializedName("balance")
    Balance balance;

    @SerializedName("paymentInformation")
    PaymentInformation paymentInformation;

    /**
     * Starts as an empty string, which remains when the payload has no shopId key, since Gson
     * builds the object through its no-argument constructor.
     */
    @SerializedName("shopId")
    String shopId = "";

    /**
     * Each nested object is replaced by its NULL placeholder before its own fixNulls runs, so the
     * inner call never works on null. The placeholders are shared static instances, so running
     * fixNulls on one sets its amounts to MoneyAmount.NULL for every response that shares it.
     */
    public void fixNulls() {
        if (walletWithdrawDetail == null) {
            walletWithdrawDetail = WalletWithdrawDetail.NULL;
        }
        if (balance == null) {
            balance = Balance.NULL;
        }
        balance.fixNulls();
        if (paymentInformation == null) {
            paymentInformation = PaymentInformation.NULL;
        }
        paymentInformation.fixNulls();
    }

    public String getShopId() {
        return shopId;
    }

    public WalletWithdrawDetail getWalletWithdrawDetail() {
        return walletWithdrawDetail;
    }

    public Balance getBalance() {
        return balance;
    }

    public PaymentInformation getPaymentInformation() {
        return paymentInformation;
    }

    public static class Balance {
        /**
         * Shared instance assigned when the payload has no balance; its amounts stay null until
         * fixNulls runs on it.
         */
        public final static Balance NULL = new Balance();

        @SerializedName("deposit")
        MoneyAmount deposit;

        @SerializedName("withdraw")
        MoneyAmount withdraw;

        public void fixNulls() {
            if (deposit == null) {
                deposit = MoneyAmount.NULL;
            }
            if (withdraw == null) {
                withdraw = MoneyAmount.NULL;
            }
        }

        public MoneyAmount getDeposit() {
            return deposit;
        }

        public MoneyAmount getWithdraw() {
            return withdraw;
        }
    }

    public static class PaymentInformation {
        /**
         * Shared instance assigned when the payload has no paymentInformation, completed by the
         * same fixNulls pass.
         */
        public final static PaymentInformation NULL = new PaymentInformation();

        @SerializedName("awaiting")
        MoneyAmount awaiting;

        /**
         * Filled from the JSON key pending, not from a key named verification.
         */
        @SerializedName("pending")
        MoneyAmount verification;

        @SerializedName("paid")
        MoneyAmount paid;

        public void fixNulls() {
            if (awaiting == null) {
                awaiting = MoneyAmount.NULL;
            }
            if (verification == null) {
                verification = MoneyAmount.NULL;
            }
            if (paid == null) {
                paid = MoneyAmount.NULL;
            }
        }

        public MoneyAmount getAwaiting() {
            return awaiting;
        }

        public MoneyAmount getVerification() {
            return verification;
        }

        public MoneyAmount getPaid() {
            return paid;
        }

    }

    public static class WalletWithdrawDetail {
        /**
         * Shared instance assigned when the payload has no walletWithdrawDetail; all of its
         * strings are null.
         */
        public final static WalletWithdrawDetail NULL = new WalletWithdrawDetail();

        @SerializedName("chinaBankAccount")
        String chinaBankAccount;

        @SerializedName("chinaBankName")
        String chinaBankName;

        @SerializedName("chinaBankHolderName")
        String chinaBankHolderName;

        @SerializedName("alipayAccount")
        String alipayAccount;

        @SerializedName("withdrawType")
        String withdrawType;

        @SerializedName("currency")
        String currency;

        public String getWithdrawType() {
            return withdrawType;
        }

        public String getChinaBankAccount() {
            return chinaBankAccount;
        }

        public String getChinaBankName() {
            return chinaBankName;
        }

        public String getChinaBankHolderName() {
            return chinaBankHolderName;
        }

        public String getAlipayAccount() {
            return alipayAccount;
        }

        public String getCurrency() {
            return currency;
        }

        /**
         * True only for the exact, case-sensitive string ALIPAY; a null or any other type selects
         * the bank-account summary.
         */
        public boolean isAlipayMode() {
            return "ALIPAY".equals(withdrawType);
        }

        /**
         * Builds multi-line text. For Alipay it is the localized Alipay title, a line break, then
         * the account. Otherwise it is the bank title followed by account, bank name and holder
         * name, each on its own line, for example title, account, bank, holder as four lines. Each
         * bank field is passed through TextHelper.makeNotNull first.
         */
        public String getSummary() {
            StringBuilder builder = new StringBuilder();
            if (isAlipayMode()) {
                builder.append(App.getInstance().getString(R.string.alipay_account_title)).append("\n").append(getAlipayAccount());
            } else {
                builder.append(App.getInstance().getString(R.string.bank_account_title)).append("\n")
                        .append(TextHelper.makeNotNull(getChinaBankAccount())).append("\n")
                        .append(TextHelper.makeNotNull(getChinaBankName())).append("\n")
                        .append(TextHelper.makeNotNull(getChinaBankHolderName()));
            }
            return builder.toString();
        }

    }

}
