/*
 * Pairs an offer file with an int count; both are plain get/set state with no rule on the count.
 */
package com.nativex.monetization.model;

public class DownloadEntry {

    private int count;

    private OfferFile file;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public OfferFile getFile() {
        return file;
    }

    public void setFile(OfferFile file) {
        this.file = file;
    }
}
