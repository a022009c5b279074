/*
 * Read-only offer pair mapped by Gson. Its Value is the package name that is matched against the
 * installed packages.
 */
package com.nativex.monetization.smartoffers;

import com.google.gson.annotations.SerializedName;

public class SmartOffer 
{
  @SerializedName("Id")
  private String id;

  @SerializedName("Value")
  private String value;

  public String getId() 
  {
    return id;
  }

  public String getValue() 
  {
    return value;
  }
}
