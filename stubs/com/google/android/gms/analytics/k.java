// Stand-in for Google Analytics' Tracker: logs its settings and the hits it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class k {
    private static final String TAG = "GoogleAnalytics";
    private final String trackingId;

    k(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(boolean enabled) {
        Log.i(TAG, trackingId + " exception reporting " + enabled);
    }

    public void b(boolean enabled) {
        Log.i(TAG, trackingId + " auto activity tracking " + enabled);
    }

    public void c(boolean enabled) {
        Log.i(TAG, trackingId + " advertising id collection " + enabled);
    }

    public void a(Map<String, String> hit) {
        Log.i(TAG, trackingId + " send " + hit);
    }
}
