/*
 * Gson-mapped wrapper for the SmartOffers JSON list. getOffers returns null when that key is
 * absent.
 */
package com.nativex.monetization.smartoffers;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SmartOffersResult 
{
  @SerializedName("SmartOffers")
  private List<SmartOffer> offers;

  public List<SmartOffer> getOffers() 
  {
    return offers;
  }
}
