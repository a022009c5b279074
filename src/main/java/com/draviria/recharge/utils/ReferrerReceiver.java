package com.draviria.recharge.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the install referrer from the store's INSTALL_REFERRER broadcast in its own preferences
 * (not "MojoData", which is wiped at launch and login) until clearReferrer.
 */
public class ReferrerReceiver extends BroadcastReceiver {
    private static final String PREFS = "ReferrerData";
    private static final String KEY = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra(KEY);
        if (referrer != null) {
            prefs(context).edit().putString(KEY, referrer).commit();
        }
    }

    public static String getReferrer(Context context) {
        return prefs(context).getString(KEY, "");
    }

    public static void clearReferrer(Context context) {
        prefs(context).edit().remove(KEY).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
