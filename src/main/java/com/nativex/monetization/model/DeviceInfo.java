/*
 * Gathers device and app facts that are written out as JSON under the SerializedName keys. They
 * are filled through setters, plus one method that looks up the build type itself. Every field
 * starts null except the advertiser tracking flag. With Gson's default settings null fields are
 * left out of the output, so only what a caller has set is sent.
 */
package com.nativex.monetization.model;

import com.google.gson.annotations.SerializedName;
import com.nativex.common.DeviceInfoUtil;
import com.nativex.common.Udids;

public class DeviceInfo {

    @SerializedName("UDIDs")
    private Udids udids;

    @SerializedName("DeviceGenerationInfo")
    private String deviceGenerationInfo;

    @SerializedName("OSVersion")
    private String osVersion;

    @SerializedName("PublisherUserId")
    private String publisherUserId;

    @SerializedName("PublisherSDKVersion")
    private String publisherSdkVersion;

    @SerializedName("BuildType")
    private String buildType;

    @SerializedName("AppId")
    private String appId;

    @SerializedName("IsHacked")
    private Boolean hacked;

    @SerializedName("IsOnWifi")
    private Boolean onWifi;

    @SerializedName("IsUsingSdk")
    private Boolean usingSdk;

    @SerializedName("PreviousSessionId")
    private String previousSessionId;

    @SerializedName("ClientIp")
    private String clientIp;

    @SerializedName("IsOfferCacheAvailable")
    private Boolean offerCacheAvailable;

    @SerializedName("WebViewUserAgent")
    private String webViewUserAgent;

    /**
     * Starts as true, so the key goes out as true unless a caller sets it otherwise.
     */
    @SerializedName("IsAdvertiserTrackingEnabled")
    private Boolean advertiserTrackingEnabled = true;

    public void setAdvertiserTrackingEnabled(Boolean advertiserTrackingEnabled) {
        this.advertiserTrackingEnabled = advertiserTrackingEnabled;
    }

    /**
     * Stays null until set, so with Gson defaults the IsOfferCacheAvailable key is omitted.
     */
    public void setOfferCacheAvailable(Boolean offerCacheAvailable) {
        this.offerCacheAvailable = offerCacheAvailable;
    }

    public void setUdids(Udids udids) {
        // Rejects null up front and names the field in the message; every other setter accepts
        // null.
        if (udids == null) {
            throw new NullPointerException("UDIDs must not be null");
        }
        this.udids = udids;
    }

    public void setDeviceGenerationInfo(String deviceGenerationInfo) {
        this.deviceGenerationInfo = deviceGenerationInfo;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setPublisherUserId(String publisherUserId) {
        this.publisherUserId = publisherUserId;
    }

    public void setPublisherSdkVersion(String publisherSdkVersion) {
        this.publisherSdkVersion = publisherSdkVersion;
    }

    public void populateBuildType() {
        // Takes no argument and pulls the value from DeviceInfoUtil, so BuildType is present only
        // after this is called.
        this.buildType = DeviceInfoUtil.getBuildType();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setHacked(Boolean hacked) {
        this.hacked = hacked;
    }

    public void setOnWifi(Boolean onWifi) {
        this.onWifi = onWifi;
    }

    public void setUsingSdk(Boolean usingSdk) {
        this.usingSdk = usingSdk;
    }

    public void setPreviousSessionId(String previousSessionId) {
        this.previousSessionId = previousSessionId;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setWebViewUserAgent(String webViewUserAgent) {
        this.webViewUserAgent = webViewUserAgent;
    }
}
