/*
 * Holds the result for one offer as built by checkInstalledApps: its Id, a Value flag and the
 * install time as decimal text.
 */
package com.nativex.monetization.smartoffers;

import com.google.gson.annotations.SerializedName;

public class OfferResult 
{
  @SerializedName("Id")
  private String id;

  @SerializedName("Value")
  private Boolean value;

  @SerializedName("FirstUTC")
  private String firstUtc;

  public void setId(String id) 
  {
    this.id = id;
  }

  public void setValue(Boolean value) 
  {
    this.value = value;
  }

  public void setFirstUtc(String firstUtc) 
  {
    this.firstUtc = firstUtc;
  }
}
