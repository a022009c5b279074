// Stand-in for Google Analytics' Tracker: logs its settings and the hits it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(TAG, trackingId + " exception reporting " + enabled);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.i(TAG, trackingId + " auto activity tracking " + enabled);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, trackingId + " advertising id collection " + enabled);
    }

    /**
     * Only logs the hit; the real tracker dispatches it to Google Analytics.
     */
    public void send(Map<String, String> hit) {
        Log.i(TAG, trackingId + " send " + hit);
    }
}
