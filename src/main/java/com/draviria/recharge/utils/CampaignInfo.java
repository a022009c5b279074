package com.draviria.recharge.utils;

public class CampaignInfo {
    public String title = "";
    public String rewardAmount = "";
    public String description = "";
    public String imageUrl = "";
    public String freeText = "";
    public String freeEnabled = "";
    public boolean showRetention;
    public String retentionLabel = "";
    public String campId = "";
    public String buttonText = "";
    public String taskId = "";
    public String appName = "";
    public String appDesc = "";
    public String reward = "";
    public String clickUrl = "";
    public int launchType;

    public String headerUrl = "";
    public String footerUrl = "";
    public String bannerUrl = "";

    public String campaignKey = "";
    public boolean retention;
    public boolean needsDetails;
    public String finalButtonText = "";
    public String installData = "";
    public String totalReward = "";
    public String fileSize = "";
    public String dialogText = "";
    public String packageName = "";
    public String trackingUrl = "";
    public String psUrl = "";
    public String shareText = "";
    public String retentionText = "";
    public int category;
    public boolean taskFlag;
    public int webLink;
    public int timeOpenedApp;
}
