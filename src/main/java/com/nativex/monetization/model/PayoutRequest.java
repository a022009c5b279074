/*
 * Builds a payout request from a session and a list of payout IDs, written under the Session and
 * PayoutIds keys; it has no getters.
 */
package com.nativex.monetization.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayoutRequest {

    @SerializedName("Session")
    private Session session;

    @SerializedName("PayoutIds")
    private List<String> payoutIds;

    public void setSession(Session session) {
        this.session = session;
    }

    public void setPayoutIds(List<String> payoutIds) {
        this.payoutIds = payoutIds;
    }
}
