/*
 * Holds two Gson-mapped flags for whether phone and email are confirmed; only the email flag has a
 * setter, and the copy constructor duplicates both.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;

public class ConfirmedAccounts {
    @SerializedName("PHONE")
    private boolean mPhone;

    @SerializedName("EMAIL")
    private boolean mEmail;

    public boolean isPhone() {
        return mPhone;
    }

    public boolean isEmail() {
        return mEmail;
    }

    public void setEmailConfirmed(boolean emailConfirmed) {
        mEmail = emailConfirmed;
    }

    public ConfirmedAccounts() {
    }

    /**
     * Passing null throws NullPointerException when the fields are read.
     */
    public ConfirmedAccounts(ConfirmedAccounts confirmedAccounts) {
        this.mEmail = confirmedAccounts.mEmail;
        this.mPhone = confirmedAccounts.mPhone;
    }
}
