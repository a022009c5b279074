package com.draviria.recharge.utils;

import android.app.Activity;
import android.content.Context;

import com.draviria.recharge.MainFragmentActivity;
import com.draviria.recharge.OngoingTasksFragment;
import com.draviria.recharge.PayoutController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ResponseParser {

    public String status = "";

    // JSON key -> session key of the profile payload (login, signup, token, userDetails)
    private static final String[][] PROFILE_KEYS = {
            {"userId", "userId"}, {"token", "token"}, {"auth_token", "authToken"},
            {"email", "email"}, {"userName", "userName"}, {"age", "age"},
            {"mobileNumber", "mobileNumber"}, {"profileImageUrl", "profileImageUrl"},
            {"countryCode", "countryCode"}, {"dataUsage", "dataUsage"}, {"currency", "currency"},
            {"minimumBalance", "minimumBalance"}, {"total_data", "dataBalance"},
            {"referralCode", "referralCode"}, {"shareLink", "referralTemplate"},
            {"shareText", "shareMessage"}, {"paypalEmail", "paypalEmail"},
            {"payoutMobile", "payoutMobile"}, {"emailVerified", "emailVerified"},
            {"mailVerifedCode", "mailVerifiedCode"}, {"mobile_verified", "mobileVerified"},
            {"mobile_code", "mobileCode"}, {"rechargeType", "rechargeType"},
            {"tabs", "tabs"}, {"homeUrl", "homeUrl"}, {"offerwallPrefix", "mojoPrefix"},
            {"offerwallAltPrefix", "mojoAltPrefix"}, {"aboutText", "aboutText"}};

    private static final String[][] PROFILE_FLAGS = {
            {"hasPassword", "hasPassword"}, {"secureMode", "secureMode"},
            {"referal_updated", "referrerAdded"},
            {"mobileVerificationPending", "mobileVerificationPending"}};

    private JSONObject read(String response, Context context) {
        status = "";
        try {
            JSONObject json = new JSONObject(response);
            status = json.optString("status");
            new UserSession(context).setMessage(text(json, "message"));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    private static boolean flag(JSONObject json, String key) {
        String value = text(json, key);
        return value.equals("1") || value.equalsIgnoreCase("true");
    }

    private static void storeProfile(JSONObject json, UserSession session) {
        if (json.has("main_balance")) {
            session.setMainBalance(text(json, "main_balance"));
        }
        for (String[] key : PROFILE_KEYS) {
            if (json.has(key[0])) {
                session.put(key[1], text(json, key[0]));
            }
        }
        for (String[] key : PROFILE_FLAGS) {
            if (json.has(key[0])) {
                session.put(key[1], flag(json, key[0]) ? "1" : "0");
            }
        }
    }

    public boolean parseLogin(String response, Activity activity) {
        JSONObject json = read(response, activity);
        if (json == null || !status.equals("1")) {
            return false;
        }
        // a new sign-in: History lists this user's rows
        UserSession.earnings.clear();
        UserSession.recharges.clear();
        storeProfile(json, new UserSession(activity));
        return true;
    }

    public boolean validate(String response, Activity activity) {
        return parseLogin(response, activity);
    }

    public void parseUserDetails(String response, Activity activity) {
        JSONObject json = read(response, activity);
        if (json != null && status.equals("1")) {
            storeProfile(json, new UserSession(activity));
        }
    }

    public void parseAbout(String response, Activity activity) {
        JSONObject json = read(response, activity);
        if (json != null && json.has("aboutText")) {
            new UserSession(activity).put("aboutText", text(json, "aboutText"));
        }
    }

    public void parseStatus(String response, Activity activity) {
        JSONObject json = read(response, activity);
        if (json != null && json.has("profileImageUrl")) {
            new UserSession(activity).put("profileImageUrl", text(json, "profileImageUrl"));
        }
    }

    public void parsePaypal(String response, Activity activity) {
        read(response, activity);
    }

    public void parseForgotPassword(String response, Activity activity) {
        read(response, activity);
    }

    public void parsePayoutResult(String response, Context context) {
        JSONObject json = read(response, context);
        if (json == null) {
            return;
        }
        UserSession session = new UserSession(context);
        session.setPayoutVerificationType(text(json, "payoutVerificationType"));
        if (json.has("main_balance")) {
            session.setMainBalance(text(json, "main_balance"));
            if (context instanceof MainFragmentActivity) {
                ((MainFragmentActivity) context).updateBalances();
            }
        }
    }

    /** Returns 1 when the special campaign was found, 0 on error, else the status (e.g. 3, done). */
    public int parseCode(String response, Activity activity) {
        JSONObject json = read(response, activity);
        if (json == null) {
            return 0;
        }
        if (status.equals("1")) {
            UserSession session = new UserSession(activity);
            session.put("specialName", text(json, "displayName"));
            session.put("specialCampaignKey", text(json, "campaignKey"));
            session.put("specialAmount", text(json, "amount"));
            session.put("specialDescription", text(json, "description"));
            session.put("specialImageUrl", text(json, "imageUrl"));
            UserSession.headerUrl = text(json, "headerUrl");
            UserSession.footerUrl = text(json, "footerUrl");
            UserSession.bannerUrl = text(json, "bannerUrl");
        }
        try {
            return Integer.parseInt(status);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void parsePages(String response, Activity activity) {
        JSONObject json = read(response, activity);
        JSONArray pages = json == null ? null : json.optJSONArray("response");
        if (pages == null) {
            return;
        }
        UserSession.pageList.clear();
        UserSession.pageTypes.clear();
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.optJSONObject(i);
            if (page == null) {
                continue;
            }
            PageInfo info = new PageInfo();
            info.type = page.optInt("type");
            info.name = text(page, "name");
            info.title = text(page, "title");
            info.subtitle = text(page, "subtitle");
            UserSession.pageList.add(info);
            JSONArray items = page.optJSONArray("items");
            if (items == null || items.length() == 0) {
                continue;
            }
            if (info.type == 18) {
                ArrayList<SocialTaskInfo> children = new ArrayList<SocialTaskInfo>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.optJSONObject(j);
                    if (item != null) {
                        SocialTaskInfo social = new SocialTaskInfo();
                        social.title = text(item, "title");
                        social.description = text(item, "description");
                        social.shareType = item.optInt("shareType");
                        children.add(social);
                    }
                }
                UserSession.pageTypes.put(info.type, children);
            } else {
                ArrayList<CampaignInfo> children = new ArrayList<CampaignInfo>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.optJSONObject(j);
                    if (item != null) {
                        children.add(campaign(item));
                    }
                }
                UserSession.pageTypes.put(info.type, children);
            }
        }
    }

    private static CampaignInfo campaign(JSONObject item) {
        CampaignInfo c = new CampaignInfo();
        c.campId = text(item, "campId");
        c.taskId = text(item, "taskId");
        c.campaignKey = text(item, "campaignKey");
        c.title = text(item, "title");
        c.appName = text(item, "appName");
        c.appDesc = text(item, "appDesc");
        c.description = text(item, "description");
        c.imageUrl = text(item, "imageUrl");
        c.reward = text(item, "reward");
        c.rewardAmount = text(item, "rewardAmount");
        c.totalReward = text(item, "totalReward");
        c.freeText = text(item, "freeText");
        c.freeEnabled = text(item, "freeEnabled");
        c.showRetention = flag(item, "showRetention");
        c.retentionLabel = text(item, "retentionLabel");
        c.retention = flag(item, "retention");
        c.retentionText = text(item, "retention_text");
        c.needsDetails = flag(item, "needsDetails");
        c.buttonText = text(item, "button_text");
        c.finalButtonText = text(item, "final_button_text");
        c.installData = text(item, "app_install_data");
        c.fileSize = text(item, "fileSize");
        c.dialogText = text(item, "dialogText");
        c.packageName = text(item, "packageName");
        c.category = item.optInt("category");
        c.taskFlag = flag(item, "taskFlag");
        c.trackingUrl = text(item, "clientTrackingUrl");
        c.clickUrl = text(item, "clickUrl");
        c.launchType = item.optInt("launchType");
        c.webLink = item.optInt("web_link");
        c.psUrl = text(item, "pSUrl");
        c.shareText = text(item, "shareText");
        return c;
    }

    public void parseEarnings(String response, Activity activity) {
        fillRecords(read(response, activity), UserSession.earnings);
    }

    public void parseRecharges(String response, Activity activity) {
        fillRecords(read(response, activity), UserSession.recharges);
    }

    private static void fillRecords(JSONObject json, ArrayList<PaymentRecord> list) {
        JSONArray rows = json == null ? null : json.optJSONArray("response");
        if (rows == null) {
            return;
        }
        list.clear();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                PaymentRecord record = new PaymentRecord();
                record.id = text(row, "id");
                record.date = text(row, "date");
                record.type = text(row, "type");
                record.amount = text(row, "amount");
                record.mojoAmount = text(row, "mojoAmount");
                record.appName = text(row, "appName");
                list.add(record);
            }
        }
    }

    public boolean parseOngoingTasks(Activity activity, String response, OngoingTasksFragment fragment) {
        try {
            JSONObject json = new JSONObject(response);
            status = json.optString("status");
            fragment.status = status;
            fragment.message = text(json, "message");
            fragment.items.clear();
            JSONArray rows = json.optJSONArray("response");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
                Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = row.get(key);
                    map.put(key, value instanceof JSONArray ? value : text(row, key));
                }
                fragment.items.add(map);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void parseSocialTasks(Activity activity, String response) {
        JSONObject json = read(response, activity);
        JSONArray rows = json == null ? null : json.optJSONArray("response");
        if (rows == null) {
            return;
        }
        UserSession.socialTasks.clear();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null) {
                TaskItem task = new TaskItem();
                task.id = text(row, "id");
                task.name = text(row, "name");
                task.details = text(row, "details");
                task.reward = text(row, "reward");
                task.iconUrl = text(row, "iconUrl");
                task.shareTitle = text(row, "shareTitle");
                task.shareUrl = text(row, "shareUrl");
                UserSession.socialTasks.add(task);
            }
        }
    }

    public void parseCountries(Context context, String response, PayoutController controller) {
        JSONObject json = read(response, context);
        if (json == null || !status.equals("1")) {
            return;
        }
        controller.countryMap.clear();
        JSONArray countries = json.optJSONArray("countries");
        for (int i = 0; countries != null && i < countries.length(); i++) {
            JSONObject country = countries.optJSONObject(i);
            if (country != null) {
                controller.countryMap.put(text(country, "name"), text(country, "code"));
            }
        }
        UserSession.allGiftCards.clear();
        controller.giftCards.clear();
        JSONArray payouts = json.optJSONArray("payouts");
        for (int i = 0; payouts != null && i < payouts.length(); i++) {
            JSONObject payout = payouts.optJSONObject(i);
            JSONArray values = payout == null ? null : payout.optJSONArray("value");
            if (values == null || values.length() == 0) {
                continue;
            }
            ArrayList<OfferItem> offers = new ArrayList<OfferItem>();
            for (int j = 0; j < values.length(); j++) {
                JSONObject value = values.optJSONObject(j);
                if (value != null) {
                    offers.add(offer(value));
                }
            }
            LinkedHashMap<String, Object> card = new LinkedHashMap<String, Object>();
            card.put("value", offers);
            card.put("imgUrl", text(payout, "imgUrl"));
            card.put("country", text(payout, "country"));
            card.put("name", text(payout, "name"));
            if (text(payout, "category").equals(controller.giftsCategory)) {
                controller.giftCards.add(card);
            } else {
                UserSession.allGiftCards.add(card);
            }
        }
    }

    private static OfferItem offer(JSONObject value) {
        OfferItem item = new OfferItem();
        item.goalId = text(value, "goalId");
        item.goalType = text(value, "goalType");
        item.payMode = text(value, "payMode");
        item.amount = value.optInt("amount");
        item.currencySymbol = text(value, "currencySymbol");
        item.description = text(value, "description");
        item.title = text(value, "title");
        item.link = text(value, "link");
        JSONArray excluded = value.optJSONArray("excludedCountries");
        for (int k = 0; excluded != null && k < excluded.length(); k++) {
            item.excludedCountries.add(excluded.optString(k));
        }
        return item;
    }
}
