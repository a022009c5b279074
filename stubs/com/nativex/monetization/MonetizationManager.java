// Stand-in for the NativeX monetization manager (com.nativex.monetization.MonetizationManager): createSession,
// fetchAd and showReadyAd. A session is kept in the in-tree Session model; a fetched ad is shown through
// AdLauncher.startInterstitial.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;

import com.nativex.monetization.ads.AdLauncher;
import com.nativex.monetization.ads.AppContextHolder;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.enums.NativeXAdPlacement;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.model.Session;
import com.nativex.monetization.mraid.AdInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MonetizationManager {

    private static Session session;
    private static final Set<NativeXAdPlacement> fetched = new HashSet<NativeXAdPlacement>();

    /**
     * The NativeX SDK opens sessions through its server; here any non-empty app id succeeds with a
     * random UUID.
     */
    public static void createSession(Context context, String appId, String publisherUserId, SessionListener listener) {
        if (appId == null || appId.length() == 0) {
            session = null;
            listener.createSessionCompleted(false, false, null);
            return;
        }
        AppContextHolder.setContext(context.getApplicationContext());
        session = new Session();
        session.setSessionId(UUID.randomUUID().toString());
        listener.createSessionCompleted(true, false, session.getSessionId());
    }

    /**
     * Nothing is downloaded; the placement is only marked ready for one showReadyAd call.
     */
    public static void fetchAd(Activity activity, NativeXAdPlacement placement, OnAdEventV2 listener) {
        if (session == null) {
            listener.onEvent(AdEvent.ERROR, null, "No session");
            return;
        }
        fetched.add(placement);
        listener.onEvent(AdEvent.FETCHED, new AdInfo(), null);
    }

    public static void showReadyAd(Activity activity, NativeXAdPlacement placement, OnAdEventV2 listener) {
        if (!fetched.remove(placement)) {
            listener.onEvent(AdEvent.NO_AD, null, null);
            return;
        }
        AdLauncher.startInterstitial(activity, placement.name(), true);
        listener.onEvent(AdEvent.DISPLAYED, new AdInfo(), null);
    }
}
