/*
 * Carries the configuration reply that Gson reads from JSON, including the session and several
 * feature flags. Most getters turn a missing JSON value into a fixed default. sessionTime is a
 * local value the caller stores after parsing.
 */
package com.nativex.monetization.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigResponse {

    @SerializedName("Session")
    private Session session;

    @SerializedName("Violations")
    private List<Object> violations = null;

    @SerializedName("Messages")
    private List<Object> messages = null;

    @SerializedName("Log")
    private List<Object> log = null;

    @SerializedName("IsAfppOfferwallEnabled")
    private Boolean afppOfferwallEnabled;

    @SerializedName("PerformanceUrl")
    private String performanceUrl = null;

    @SerializedName("ApiDeviceId")
    private String apiDeviceId;

    @SerializedName("IsCurrencyEnabled")
    private Boolean currencyEnabled;

    @SerializedName("CachingFrequency")
    private Integer cachingFrequency;

    @SerializedName("FreeSpaceMin")
    private Integer freeSpaceMin;

    @SerializedName("CheckSmartOffer")
    private Boolean checkSmartOffer;

    /**
     * Has no SerializedName tag; it stays 0 until setSessionTime stores a value.
     */
    private long sessionTime = 0;

    public boolean isAfppOfferwallEnabled() {
        // An absent IsAfppOfferwallEnabled key leaves the field null, which is read here as false.
        return afppOfferwallEnabled == null ? false : afppOfferwallEnabled;
    }

    public String getApiDeviceId() {
        return apiDeviceId;
    }

    public String getSessionId() {
        // Returns null instead of throwing when the reply carried no Session object.
        return session == null ? null : session.getSessionId();
    }

    public Session getSession() {
        return session;
    }

    public Boolean getCurrencyEnabled() {
        // Unlike the other flags, a missing IsCurrencyEnabled value counts as true.
        return currencyEnabled == null ? true : currencyEnabled;
    }

    public int getCachingFrequency() {
        // A missing CachingFrequency reads as 0.
        return cachingFrequency == null ? 0 : cachingFrequency;
    }

    public Integer getFreeSpaceMin() {
        // Not defaulted: callers get null when the key was absent and must check before unboxing.
        return freeSpaceMin;
    }

    public boolean isCheckSmartOffer() {
        return checkSmartOffer == null ? false : checkSmartOffer;
    }

    public String getPerformanceUrl() {
        return performanceUrl;
    }

    public void setSessionTime(long sessionTime) {
        this.sessionTime = sessionTime;
    }

    public long getSessionTime() {
        return sessionTime;
    }

}
