// Stand-in for the NativeX monetization manager (obfuscated com.nativex.monetization.b_2): createSession,
// fetchAd and showReadyAd. A session is kept in the in-tree Session model; a fetched ad is shown through
// AdLauncher.startInterstitial.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;

import com.nativex.monetization.ads.AdLauncher;
import com.nativex.monetization.ads.AppContextHolder;
import com.nativex.monetization.f.d;
import com.nativex.monetization.g.h;
import com.nativex.monetization.g.j;
import com.nativex.monetization.model.Session;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class b_2 {

    private static Session session;
    private static final Set<d> fetched = new HashSet<d>();

    public static void a(Context context, String appId, String publisherUserId, h listener) {
        if (appId == null || appId.length() == 0) {
            session = null;
            listener.a(false, false, null);
            return;
        }
        AppContextHolder.setContext(context.getApplicationContext());
        session = new Session();
        session.setSessionId(UUID.randomUUID().toString());
        listener.a(true, false, session.getSessionId());
    }

    public static void b(Activity activity, d placement, j listener) {
        if (session == null) {
            listener.a(com.nativex.monetization.f.a_2.ERROR, null, "No session");
            return;
        }
        fetched.add(placement);
        listener.a(com.nativex.monetization.f.a_2.FETCHED, new com.nativex.monetization.i.a_2(), null);
    }

    public static void a(Activity activity, d placement, j listener) {
        if (!fetched.remove(placement)) {
            listener.a(com.nativex.monetization.f.a_2.NO_AD, null, null);
            return;
        }
        AdLauncher.startInterstitial(activity, placement.name(), true);
        listener.a(com.nativex.monetization.f.a_2.DISPLAYED, new com.nativex.monetization.i.a_2(), null);
    }
}
