/*
 * Wraps a balances reply: Gson fills the Balances list and three lists of untyped items, and only
 * the balances have a getter.
 */
package com.nativex.monetization.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BalanceResponse {

    @SerializedName("Balances")
    private List<Balance> balances = null;
    @SerializedName("Violations")
    private List<Object> violations = null;
    @SerializedName("Messages")
    private List<Object> messages = null;
    @SerializedName("Log")
    private List<Object> log = null;

    public List<Balance> getBalances() {
        return balances;
    }
}
