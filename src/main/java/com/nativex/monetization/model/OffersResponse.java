/*
 * Holds the offers reply: a list of per-offer file lists plus cache limits.
 */
package com.nativex.monetization.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OffersResponse {

    @SerializedName("Offers")
    private List<OfferFileList> offers = null;

    /**
     * A primitive int, so a missing CacheSizeMax key reads as 0, while freeSpaceMin below stays
     * null when absent.
     */
    @SerializedName("CacheSizeMax")
    private int cacheSizeMax;

    @SerializedName("FreeSpaceMin")
    private Integer freeSpaceMin;

    public int getCacheSizeMax() {
        return cacheSizeMax;
    }

    public Integer getFreeSpaceMin() {
        return freeSpaceMin;
    }

    public List<OfferFileList> getOffers() {
        return offers;
    }

}
