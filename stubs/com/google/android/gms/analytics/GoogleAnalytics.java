// Stand-in for GoogleAnalytics: makes trackers and logs its calls.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static final String TAG = "GoogleAnalytics";
    private static GoogleAnalytics instance;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * Only logs here; the real library sets how often queued hits are dispatched.
     */
    public void setLocalDispatchPeriod(int dispatchPeriodSeconds) {
        Log.i(TAG, "dispatch period " + dispatchPeriodSeconds + "s");
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "activity stop " + activity.getClass().getSimpleName());
    }
}
