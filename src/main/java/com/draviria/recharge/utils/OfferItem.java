package com.draviria.recharge.utils;

import java.util.ArrayList;

public class OfferItem {
    public int amount;
    public String goalId = "";
    public String payMode = "";
    public String goalType = "";
    public String link = "";
    public String description = "";
    public String title = "";
    public String currencySymbol = "";
    public ArrayList<String> excludedCountries = new ArrayList<String>();
}
