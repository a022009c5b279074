// Stand-in for the installtracker install-attribution SDK: logs what it is given.
package com.installtracker;

import android.app.Activity;
import android.util.Log;

public class b_2 {
    public static void a(Activity activity, String appKey) {
        Log.i("installtracker", "install from " + activity.getPackageName() + " with key " + appKey);
    }
}
