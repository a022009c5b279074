/*
 * Holds one receipt as read from JSON, linking a payout ID to a receipt ID; both fields have
 * getters only.
 */
package com.nativex.monetization.model;

import com.google.gson.annotations.SerializedName;

public class Receipt {

    @SerializedName("PayoutId")
    private String payoutId;

    @SerializedName("ReceiptId")
    private String receiptId;

    public String getPayoutId() {
        return payoutId;
    }

    public String getReceiptId() {
        return receiptId;
    }

}
