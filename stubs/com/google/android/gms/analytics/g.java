// Stand-in for GoogleAnalytics: makes trackers and logs its calls.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class g {
    private static final String TAG = "GoogleAnalytics";
    private static g instance;

    public static g a(Context context) {
        if (instance == null) instance = new g();
        return instance;
    }

    public void a(int dispatchPeriodSeconds) {
        Log.i(TAG, "dispatch period " + dispatchPeriodSeconds + "s");
    }

    public k a(String trackingId) {
        return new k(trackingId);
    }

    public void b(Activity activity) {
        Log.i(TAG, "activity stop " + activity.getClass().getSimpleName());
    }
}
