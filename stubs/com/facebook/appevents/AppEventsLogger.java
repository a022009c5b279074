// Stand-in for Facebook's AppEventsLogger: logs the app activation.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        // Only writes to logcat. Nothing is sent to Facebook, unlike the real activateApp.
        Log.i("AppEventsLogger", "activateApp " + context.getPackageName());
    }
}
