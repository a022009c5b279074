// Stand-in for the NativeX SDK current-ad session: keeps the ad name and id; a fallback opens the interstitial.
package com.nativex.monetization.core;

import android.content.Context;

import com.nativex.common.NLog;
import com.nativex.monetization.ads.AdLauncher;
import com.nativex.monetization.ads.AppContextHolder;

public class AdSession {

    private static final AdSession INSTANCE = new AdSession();

    private String adName;
    private int adId;

    public static AdSession getInstance() {
        return INSTANCE;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public static void startFallback(int adId) {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            NLog.log("No context for the fallback of ad " + adId);
        } else {
            AdLauncher.startInterstitial(context, INSTANCE.adName, false);
        }
    }
}
