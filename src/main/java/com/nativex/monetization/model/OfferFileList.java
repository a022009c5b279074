/*
 * Groups the files of one offer as read from JSON, pairing the Files list with the numeric
 * OfferId; other code can only read both.
 */
package com.nativex.monetization.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferFileList {

    @SerializedName("Files")
    private List<OfferFile> files;

    @SerializedName("OfferId")
    private long offerId;

    public List<OfferFile> getFiles() {
        return files;
    }

    public long getOfferId() {
        return offerId;
    }

}
