/*
 * Copies a fixed set of ad-network identifiers and keys from string resources into the private
 * "MojoData" SharedPreferences file each time it is constructed. It also writes three URLs into
 * UserSession, one of them a template whose {sub_id} placeholder is filled with the user id and a
 * suffix from the resources. Getters read back the same keys and return an empty string for a key
 * never written. Setters overwrite unconditionally.
 */
package com.draviria.recharge.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.draviria.recharge.R;

public class AdConfig {

    private SharedPreferences prefs;
    /**
     * One editor is kept for the object's life; each setter puts one key and commits at once, so
     * the value is on disk before the setter returns.
     */
    private SharedPreferences.Editor editor;

    /**
     * Every construction rewrites all values from resources, so a value stored elsewhere through a
     * setter lasts only until the next AdConfig is created.
     */
    public AdConfig(Context context){

        prefs = context.getSharedPreferences("MojoData", Context.MODE_PRIVATE);
        editor = prefs.edit();

        UserSession session = new UserSession(context);

        setSponsorAppId(context.getString(R.string.sponsor_appid));
        setSponsorSecurityToken(context.getString(R.string.sponsor_security_token));
        setAdColonyAppId(context.getString(R.string.adcolony_appid));
        setAdColonyZoneId(context.getString(R.string.adcolony_zoneid));
        setTokenAdsAppId(context.getString(R.string.tokenads_appid));
        setTokenAdsSecretKey(context.getString(R.string.tokenads_secret_key));
        setRadiumOneAppId(context.getString(R.string.radiumone_appid));
        String everbadgeUrl = context.getString(R.string.everbadge_url);
        // Example: user id "42" and resource suffix "7" give "42-7", and String.replace
        // substitutes that for every "{sub_id}" in the template.
        String subId = session.getUserId()+"-"+context.getString(R.string.mojo_clone_number);
        everbadgeUrl = everbadgeUrl.replace("{sub_id}",subId);
        session.setEverbadgeUrl(everbadgeUrl);
        setAarkiPlacementId(context.getString(R.string.aarki_placementid));
        setAarkiSecretKey(context.getString(R.string.aarki_secretkey));
        setSupersonicAppId(context.getString(R.string.supersonic_appid));
        session.setAdworksUrl(context.getString(R.string.adworks_url));
        session.setAdscendmediaUrl(context.getString(R.string.adscendmedia_url));
        setPersonalHash(context.getString(R.string.personal_hashkey));
        setWoobiAppId(context.getString(R.string.woobi_appid));
        setNativexAppId(context.getString(R.string.nativex_appid));


    }

    public void setTokenAdsAppId(String tokenAdsAppId){
        editor.putString("TokenAdsAppId", tokenAdsAppId).commit();
    }
    public void setTokenAdsSecretKey(String tokenAdsSecretkey){
        editor.putString("TokenAdsSecretKey", tokenAdsSecretkey).commit();
    }
    public void setRadiumOneAppId(String RadiumoneAppId){
        editor.putString("RadiumOneAppId",RadiumoneAppId).commit();
    }
    /**
     * "APP_ID" and "ZONE_ID" are generic keys in a file that holds the other ad settings too, so
     * any other writer of those keys in "MojoData" replaces these values.
     */
    public void setAdColonyAppId(String appId){
        editor.putString("APP_ID", appId).commit();
    }
    public void setAdColonyZoneId(String zoneId){
        editor.putString("ZONE_ID", zoneId).commit();
    }
    /**
     * Keys are case-sensitive and must match their setters exactly, as "SPONSOR_APP_ID" does here
     * and in setSponsorAppId.
     */
    public String getSponsorAppId(){
        return prefs.getString("SPONSOR_APP_ID","");
    }
    public void setSponsorAppId(String appId){
        editor.putString("SPONSOR_APP_ID", appId).commit();
    }
    public void setSponsorSecurityToken(String securityToken){
        editor.putString("SPONSOR_SECURITY_TOKEN", securityToken).commit();
    }

    public String getAarkiSecretKey() {
        return prefs.getString("aarkiSecretKey", "");
    }

    public void setAarkiSecretKey(String aarkiSecretKey) {
        editor.putString("aarkiSecretKey", aarkiSecretKey).commit();
    }

    public String getAarkiPlacementId() {
        return prefs.getString("aarkiPlacementId", "");
    }

    public void setAarkiPlacementId(String aarkiPlacementId) {
        editor.putString("aarkiPlacementId", aarkiPlacementId).commit();
    }

    public void setSupersonicAppId(String supersonicAppId) {
        editor.putString("supersonicAppId", supersonicAppId).commit();
    }

    public String getWoobiAppId() {
        return prefs.getString("woobiAppId", "");
    }

    public void setWoobiAppId(String woobiAppId) {
        editor.putString("woobiAppId", woobiAppId).commit();
    }

    public String getNativexAppId() {
        return prefs.getString("nativexAppId", "");
    }

    public void setNativexAppId(String nativexAppId) {
        editor.putString("nativexAppId", nativexAppId).commit();
    }

    public String getPersonalHash() {
        return prefs.getString("personalHash", "");
    }

    public void setPersonalHash(String personalHash) {
        editor.putString("personalHash", personalHash).commit();
    }
}
