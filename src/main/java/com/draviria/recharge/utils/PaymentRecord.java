package com.draviria.recharge.utils;

public class PaymentRecord {
    public String id = "";
    public String date = "";
    public String type = "";
    public String amount = "";
    public String mojoAmount = "";
    public String appName = "";

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getMojoAmount() {
        return mojoAmount;
    }

    public String getAppName() {
        return appName;
    }
}
