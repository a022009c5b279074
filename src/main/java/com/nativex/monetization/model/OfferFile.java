/*
 * Describes one offer file. Gson reads its location, checksum, size, extension and expiry from
 * JSON, while download status and timestamps are set locally. The file name and URL are built from
 * those fields. Equality and hashing depend on the MD5 alone, so two entries with the same
 * checksum collapse into one in sets and maps.
 */
package com.nativex.monetization.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.nativex.monetization.download.DownloadStatus;

import java.util.Arrays;

public class OfferFile {

    @SerializedName("RelativeUrl")
    private String relativeUrl;

    @SerializedName("CDN")
    private String cdn;

    /**
     * This field, cachedAt and updatedAt have no SerializedName tag, yet toJson still writes them
     * under their Java field names.
     */
    private DownloadStatus file;

    @SerializedName("ExpirationDateUTC")
    private long expirationDateUtc;

    private long cachedAt;

    @SerializedName("MD5")
    private String md5;

    private long updatedAt;

    @SerializedName("FileSize")
    private long fileSize;

    @SerializedName("Ext")
    private String extension;

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getCachedAt() {
        return cachedAt;
    }

    public void setCachedAt(long cachedAt) {
        this.cachedAt = cachedAt;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    public void setRelativeUrl(String relativeUrl) {
        this.relativeUrl = relativeUrl;
    }

    public DownloadStatus getFile() {
        return file;
    }

    public void setFile(DownloadStatus file) {
        this.file = file;
    }

    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getExpirationDateUtc() {
        return expirationDateUtc;
    }

    public void setExpirationDateUtc(long expirationDateUtc) {
        this.expirationDateUtc = expirationDateUtc;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileName() {
        // Joins checksum and extension with a dot; for example, md5 abc and extension png give
        // abc.png.
        return md5 + "." + extension;
    }

    public String getUrl() {
        // Plain concatenation with no separator added: cdn a/ and relativeUrl b.png give a/b.png,
        // so one side must carry the slash.
        return cdn + relativeUrl;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;

        if (!(o instanceof OfferFile)) {
            result = false;
        } else if (o == this) {
            result = true;
        } else {
            OfferFile file = (OfferFile) o;
            // Compares only the MD5 and ignores URL, size and expiry.
            result = getMd5().equals(file.getMd5());
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes md5 alone, as equals compares it alone, so files that are equal by MD5 hash alike.
        return Arrays.hashCode(new Object[] { md5 });
    }

    public String toJson() {
        // Builds a new default Gson on each call.
        return new Gson().toJson(this);
    }

}
