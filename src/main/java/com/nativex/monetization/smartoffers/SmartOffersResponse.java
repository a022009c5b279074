/*
 * Write-only payload that pairs a Session with the offer results, which Gson serializes under the
 * keys Session and Results.
 */
package com.nativex.monetization.smartoffers;

import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.model.Session;

import java.util.List;

public class SmartOffersResponse 
{

  @SerializedName("Session")
  private Session session;

  @SerializedName("Results")
  private List<OfferResult> results;

  public void setSession(Session session) 
  {
    this.session = session;
  }

  public void setResults(List<OfferResult> results) 
  {
    this.results = results;
  }
}
