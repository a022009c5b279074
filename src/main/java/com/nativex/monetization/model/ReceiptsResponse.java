/*
 * Wraps a receipts reply: Gson fills the Receipts list and an untyped Messages list, and both are
 * returned as parsed, possibly null.
 */
package com.nativex.monetization.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReceiptsResponse {

    @SerializedName("Receipts")
    private List<Receipt> receipts;

    @SerializedName("Messages")
    private List<Object> messages;

    public List<Object> getMessages() {
        return messages;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

}
