/*
 * Keeps the user's settings, server details and running-task state as strings in one private
 * SharedPreferences file, and holds static lists that screens share in memory. Every typed
 * accessor goes through get and put. Missing or null values read as "", flags are stored as "1" or
 * "0", and floats parse to 0 when blank or malformed. Endpoint getters return fixed relative paths
 * of the form mojo/<name>.json, meant to follow getBaseUrl(). Each constructor call also records
 * the application context statically, and the static getHomeUrl needs that context before it can
 * read anything.
 */
package com.draviria.recharge.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.draviria.recharge.PaymentListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class UserSession {

    /**
     * These static lists outlive any one UserSession instance and are shared by every caller in
     * the process; within this class only setMainBalance touches one of them, by replacing
     * recharges.
     */
    public static ArrayList<PageInfo> pageList = new ArrayList<PageInfo>();
    /**
     * The key is an integer and each value is a list of any element type; LinkedHashMap keeps the
     * keys in the order they were first put.
     */
    public static LinkedHashMap<Integer, ArrayList<?>> pageTypes = new LinkedHashMap<Integer, ArrayList<?>>();
    public static ArrayList<PaymentRecord> earnings = new ArrayList<PaymentRecord>();
    public static ArrayList<PaymentRecord> recharges = new ArrayList<PaymentRecord>();
    public static ArrayList<TaskItem> socialTasks = new ArrayList<TaskItem>();
    /**
     * Each card is a map from field name to value, and LinkedHashMap keeps the fields in the order
     * they were added.
     */
    public static ArrayList<LinkedHashMap<String, Object>> allGiftCards = new ArrayList<LinkedHashMap<String, Object>>();
    public static ArrayList<LinkedHashMap<String, Object>> countryGiftCards = new ArrayList<LinkedHashMap<String, Object>>();
    public static ArrayList<Object> cachedItems = new ArrayList<Object>();
    /**
     * All three URLs start as "" rather than null, so they can be compared or concatenated before
     * anything sets them.
     */
    public static String headerUrl = "", footerUrl = "", bannerUrl = "";

    private static final String PREFS_NAME = "UserSession";
    /**
     * It stays null until the first UserSession is constructed, and getHomeUrl returns "" in that
     * state; every later constructor call overwrites it with the same application context.
     */
    private static Context appContext;
    private SharedPreferences prefs;
    private Context context;

    public UserSession(Context context) {
        // Storing the application context, not the one passed in, means the static appContext
        // never holds on to an Activity after it closes.
        this.context = context.getApplicationContext();
        appContext = this.context;
        // Every instance opens the same private file by name, so all instances share one set of
        // values, and a value written through apply() by one instance reads back at once through
        // another.
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    String get(String key) {
        String value = prefs.getString(key, "");
        // A missing key already gives the default "", and the null check covers a stored null, so
        // callers never need their own null test.
        return value == null ? "" : value;
    }

    void put(String key, String value) {
        // A null value is stored as "", so a later get cannot tell a null write from an empty one.
        // apply() saves in the background and reports no failure.
        prefs.edit().putString(key, value == null ? "" : value).apply();
    }

    private boolean isSet(String key) {
        // Only the exact text "1" counts as set. "0", "", "true" and a missing key all read as
        // false.
        return get(key).equals("1");
    }

    private void putFlag(String key, boolean value) {
        put(key, value ? "1" : "0");
    }

    private float getFloat(String key) {
        try {
            // For example, " 12.5 " gives 12.5f. An unset key gives "", which throws
            // NumberFormatException, and so do text such as "abc"; both end up as 0.
            return Float.parseFloat(get(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String path(String name) {
        // For example, path("login") gives "mojo/login.json". There is no leading slash, so when
        // this is appended to getBaseUrl() by plain concatenation, the base must end with '/'.
        return "mojo/" + name + ".json";
    }

    // server

    public void setRemoteUrl(String url) {
        // This writes the "remoteUrl" key, the same one getBaseUrl reads, so the setter and getter
        // names differ but share one value.
        put("remoteUrl", url);
    }

    public String getBaseUrl() {
        return get("remoteUrl");
    }

    public static String getHomeUrl() {
        // The method is static, so it builds a throwaway instance over the recorded application
        // context; before any UserSession has been constructed it returns "".
        if (appContext == null) {
            return "";
        }
        return new UserSession(appContext).get("homeUrl");
    }

    public String getMojoPrefix() {
        return get("mojoPrefix");
    }

    public String getMojoAltPrefix() {
        return get("mojoAltPrefix");
    }

    public String getTabsConfig() {
        return get("tabs");
    }

    public String getAboutText() {
        return get("aboutText");
    }

    public String getMessage() {
        return get("message");
    }

    public void setMessage(String message) {
        put("message", message);
    }

    public void setLoading(boolean loading) {
        putFlag("loading", loading);
    }

    // endpoints, relative to getBaseUrl()

    public String getSignupPath() {
        // Each endpoint getter only formats a fixed name and reads no preferences, so it returns
        // the same path before sign-in and for every user.
        return path("signup");
    }

    public String getLoginPath() {
        return path("login");
    }

    public String getTokenPath() {
        return path("token");
    }

    public String getOfferEndpoint() {
        return path("offer");
    }

    public String getTrackEndpoint() {
        return path("track");
    }

    public String getActionPath() {
        return path("action");
    }

    public String getStartTaskPath() {
        return path("startTask");
    }

    public String getOfferDetailsPath() {
        return path("offerDetails");
    }

    public String getTaskStatusPath() {
        return path("taskStatus");
    }

    public String getOngoingTasksPath() {
        return path("ongoingTasks");
    }

    public String getClaimPath() {
        return path("claim");
    }

    public String getVerifyInstallPath() {
        return path("verifyInstall");
    }

    public String getRetentionClaimPath() {
        return path("retentionClaim");
    }

    public String getMissingMojoPath() {
        return path("missingMojo");
    }

    public String getSocialTasksPath() {
        return path("socialTasks");
    }

    public String getSocialProfilePath() {
        return path("socialProfile");
    }

    public String getSocialSharePath() {
        return path("socialShare");
    }

    /**
     * Despite the Url suffix, this getter and the others named that way return relative paths
     * exactly like the Path getters.
     */
    public String getFreeDataListUrl() {
        return path("freeDataList");
    }

    public String getStartCampaignUrl() {
        return path("startCampaign");
    }

    public String getDataUsageUrl() {
        return path("dataUsage");
    }

    public String getDealsPath() {
        return path("deals");
    }

    public String getShopsPath() {
        return path("shops");
    }

    public String getEarningsPath() {
        return path("earnings");
    }

    public String getRechargePath() {
        return path("recharge");
    }

    public String getDataPath() {
        return path("data");
    }

    public String getMissingRechargePath() {
        return path("missingRecharge");
    }

    public String getOperatorsPath() {
        return path("operators");
    }

    public String getRechargeValuesPath() {
        return path("rechargeValues");
    }

    public String getDataPlansPath() {
        return path("dataPlans");
    }

    public String getRedeemDataPath() {
        return path("redeemData");
    }

    public String getPayoutListPath() {
        return path("payoutList");
    }

    public String getPayoutPath() {
        return path("payout");
    }

    public String getPayoutOtpPath() {
        return path("payoutOtp");
    }

    public String getMrupeeOtpPath() {
        return path("mrupeeOtp");
    }

    public String getUserDetailsUrl() {
        return path("userDetails");
    }

    public String getUpdateProfileUrl() {
        return path("updateProfile");
    }

    public String getPaypalUrl() {
        return path("paypal");
    }

    public String getChangePasswordUrl() {
        return path("changePassword");
    }

    public String getForgotPasswordUrl() {
        return path("forgotPassword");
    }

    public String getSecureModeUrl() {
        return path("secureMode");
    }

    public String getUploadImagePath() {
        return path("uploadImage");
    }

    public String getCouponPath() {
        return path("coupon");
    }

    public String getReferralEndpoint() {
        return path("referral");
    }

    public String getVersionPath() {
        return path("version");
    }

    public String getApiPath() {
        return path("api");
    }

    // user

    public String getUserId() {
        // Getters that have no setter in this class still read their key, and they return "" until
        // something writes it.
        return get("userId");
    }

    public String getToken() {
        return get("token");
    }

    public String getAuthToken() {
        return get("authToken");
    }

    public String getEmail() {
        return get("email");
    }

    public String getUserName() {
        return get("userName");
    }

    public void setUserName(String userName) {
        put("userName", userName);
    }

    public String getAge() {
        return get("age");
    }

    public void setAge(String age) {
        put("age", age);
    }

    public String getMobileNumber() {
        return get("mobileNumber");
    }

    public String getProfileImageUrl() {
        return get("profileImageUrl");
    }

    public String getCountryCode() {
        return get("countryCode");
    }

    public String getDataUsage() {
        return get("dataUsage");
    }

    public String getCountry() {
        return get("country");
    }

    public void setCountry(String country) {
        put("country", country);
    }

    public String getCameraImagePath() {
        // getExternalFilesDir returns null when shared storage is unavailable, and then internal
        // storage is used instead. The file name is fixed, so each capture overwrites the last,
        // and the path is returned whether or not the file exists yet.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "profile.jpg").getAbsolutePath();
    }

    public boolean hasPassword() {
        return isSet("hasPassword");
    }

    public boolean isSecureModeEnabled() {
        return isSet("secureMode");
    }

    public boolean isReferrerAdded() {
        return isSet("referrerAdded");
    }

    public void setReferrerAdded(boolean added) {
        putFlag("referrerAdded", added);
    }

    public boolean isLoggedIn() {
        return isSet("loggedIn");
    }

    public void setLoggedIn(boolean loggedIn) {
        putFlag("loggedIn", loggedIn);
    }

    public boolean isMobileVerificationPending() {
        return isSet("mobileVerificationPending");
    }

    public String getMobileVerified() {
        return get("mobileVerified");
    }

    public void setMobileVerified(String mobileVerified) {
        put("mobileVerified", mobileVerified);
    }

    public String getMobileCode() {
        return get("mobileCode");
    }

    public void setMobileCode(String mobileCode) {
        put("mobileCode", mobileCode);
    }

    public String getEmailVerified() {
        return get("emailVerified");
    }

    public void setEmailVerified(String emailVerified) {
        put("emailVerified", emailVerified);
    }

    public String getMailVerifiedCode() {
        return get("mailVerifiedCode");
    }

    public void setMailVerifiedCode(String code) {
        put("mailVerifiedCode", code);
    }

    public void setAccountName(String accountName) {
        put("accountName", accountName);
    }

    // wallet and payouts

    public float getMainBalance() {
        // The result is 0 when the value is unset or not a number; getBalanceText returns the same
        // stored value as raw text instead.
        return getFloat("mainBalance");
    }

    /**
     * A new balance follows a credit or payout, so History loads its lists again when it next opens.
     * The recharges start a new list: an open recharge page keeps the rows it shows until then.
     */
    public void setMainBalance(String balance) {
        put("mainBalance", balance);
        // forceReload is a static flag on PaymentListFragment, and it is raised on every call,
        // even when the new balance string equals the old one.
        PaymentListFragment.forceReload = true;
        recharges = new ArrayList<PaymentRecord>();
    }

    public String getDataBalance() {
        String balance = get("dataBalance");
        // An unset balance reads as "0" here, unlike most getters, which return "". A stored
        // non-numeric value is returned unchanged.
        return balance.equals("") ? "0" : balance;
    }

    public void setDataBalance(String balance) {
        put("dataBalance", balance);
    }

    public String getBalanceText() {
        return get("mainBalance");
    }

    public float getMinimumBalance() {
        return getFloat("minimumBalance");
    }

    public String getCurrencyName() {
        return get("currency");
    }

    public boolean isAcharyaRecharge() {
        // The comparison ignores case, so "Acharya" and "ACHARYA" both match. Any other value,
        // including "", makes both this and isInternationalRecharge false.
        return get("rechargeType").equalsIgnoreCase("acharya");
    }

    public boolean isInternationalRecharge() {
        return get("rechargeType").equalsIgnoreCase("international");
    }

    public String getPayoutVerificationType() {
        return get("payoutVerificationType");
    }

    public void setPayoutVerificationType(String type) {
        put("payoutVerificationType", type);
    }

    public String getPayoutMobile() {
        return get("payoutMobile");
    }

    public void setPayoutMobile(String mobile) {
        put("payoutMobile", mobile);
    }

    public String getPaypalEmail() {
        return get("paypalEmail");
    }

    public void setPaypalEmail(String email) {
        put("paypalEmail", email);
    }

    // referral

    public String getReferralCode() {
        return get("referralCode");
    }

    public String getReferralTemplate() {
        return get("referralTemplate");
    }

    public void setReferralTemplate(String template) {
        put("referralTemplate", template);
    }

    public String getShareMessage() {
        return get("shareMessage");
    }

    public void setShareMessage(String message) {
        put("shareMessage", message);
    }

    public String getFriendsReferred() {
        return get("friendsReferred");
    }

    public void setFriendsReferred(String count) {
        put("friendsReferred", count);
    }

    public String getEarnedReferrals() {
        return get("earnedReferrals");
    }

    public void setEarnedReferrals(String earned) {
        put("earnedReferrals", earned);
    }

    public String getInactiveFriends() {
        return get("inactiveFriends");
    }

    public void setInactiveFriends(String count) {
        put("inactiveFriends", count);
    }

    public void setReferralReward(String reward) {
        put("referralReward", reward);
    }

    // the running offer task

    public String getClickId() {
        return get("clickId");
    }

    public void setClickId(String clickId) {
        put("clickId", clickId);
    }

    public String getTaskPackage() {
        return get("taskPackage");
    }

    public void setTaskPackage(String packageName) {
        put("taskPackage", packageName);
    }

    public String getCampaignKey() {
        return get("campaignKey");
    }

    public void setCampaignKey(String campaignKey) {
        put("campaignKey", campaignKey);
    }

    public void setAppName(String appName) {
        put("appName", appName);
    }

    public void setAppDesc(String appDesc) {
        put("appDesc", appDesc);
    }

    public float getTaskReward() {
        return getFloat("taskReward");
    }

    public void setTaskReward(float reward) {
        // String.valueOf writes a float with a decimal part, for example 5f becomes "5.0", which
        // getTaskReward parses back to 5.0f.
        put("taskReward", String.valueOf(reward));
    }

    public String getTaskStatus() {
        return get("taskStatus");
    }

    public void setTaskStatus(String status) {
        put("taskStatus", status);
    }

    public void setTaskCategory(int category) {
        put("taskCategory", String.valueOf(category));
    }

    public void setTaskFlag(boolean flag) {
        putFlag("taskFlag", flag);
    }

    public void setTaskRunning(boolean running) {
        putFlag("taskRunning", running);
    }

    public boolean hasSavedTask() {
        // This reads the same "taskRunning" flag that setTaskRunning writes, so a task marked
        // running stays saved across process restarts until it is cleared with false.
        return isSet("taskRunning");
    }

    public String getAdvertisingId() {
        return get("advertisingId");
    }

    // the special campaign (special_camp)

    public String getSpecialName() {
        return get("specialName");
    }

    public String getSpecialCampaignKey() {
        return get("specialCampaignKey");
    }

    public String getSpecialAmount() {
        return get("specialAmount");
    }

    public String getSpecialDescription() {
        return get("specialDescription");
    }

    public String getSpecialImageUrl() {
        return get("specialImageUrl");
    }

    // free data

    public String getCampaignData() {
        String data = get("campaignData");
        // The "[]" fallback lets a caller that parses this as a JSON array get an empty array
        // instead of failing on "". The stored text itself is not checked.
        return data.equals("") ? "[]" : data;
    }

    public void setCampaignData(String data) {
        put("campaignData", data);
    }

    // offer walls

    public void setEverbadgeUrl(String url) {
        put("everbadgeUrl", url);
    }

    public void setAdworksUrl(String url) {
        put("adworksUrl", url);
    }

    public void setAdscendmediaUrl(String url) {
        put("adscendmediaUrl", url);
    }
}
