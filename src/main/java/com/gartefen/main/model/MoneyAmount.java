/*
 * Gson model of a price: a numeric value with currency and charCode. It can be built empty, from a
 * value alone, from all three fields, or as a copy of another amount.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

/**
 * data price
 */
public class MoneyAmount {

    /**
     * Shared instance from the no-argument constructor, with value 0 and null currency and
     * charCode.
     */
    public static final MoneyAmount NULL = new MoneyAmount();
    @SerializedName("value")
    double value;

    @SerializedName("currency")
    String currency;

    @SerializedName("charCode")
    String charCode;

    public MoneyAmount() {
        this(0);
    }

    public MoneyAmount(double value) {
        this.value = value;
    }

    public MoneyAmount(double value, String currency, String charCode) {
        this.value = value;
        this.currency = currency;
        this.charCode = charCode;
    }

    public MoneyAmount(MoneyAmount moneyAmount) {
        // Copies all three fields; moneyAmount must be non-null.
        this.value = moneyAmount.value;
        this.currency = moneyAmount.currency;
        this.charCode = moneyAmount.charCode;
    }

    public double getAmountVal() {
        return value;
    }

    public void setAmount(double amount) {
        this.value = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCharCode() {
        return charCode;
    }
}
