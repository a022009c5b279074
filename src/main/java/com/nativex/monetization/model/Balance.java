/*
 * Holds one currency balance as read from JSON. Gson fills each field from the key in its
 * SerializedName tag, and the getters return the values unchanged.
 */
package com.nativex.monetization.model;

import com.google.gson.annotations.SerializedName;

public class Balance {

    @SerializedName("Id")
    private String id = null;
    @SerializedName("DisplayName")
    private String displayName = null;
    @SerializedName("ExternalCurrencyId")
    private String externalCurrencyId = null;
    /**
     * Kept as the text the server sent; nothing here parses it as a number.
     */
    @SerializedName("Amount")
    private String amount = null;
    /**
     * Has no setter, so only Gson's field reflection or code in this class can fill it.
     */
    @SerializedName("PayoutId")
    private String payoutId = null;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setExternalCurrencyId(String externalCurrencyId) {
        this.externalCurrencyId = externalCurrencyId;
    }

    public String getExternalCurrencyId() {
        return externalCurrencyId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public String getPayoutId() {
        return payoutId;
    }
}
