// Stand-in for Countly (analytics sessions and events): logs what it is given.
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class e {
    private static final String TAG = "Countly";
    private static final e INSTANCE = new e();
    private boolean initialized;

    public static e a() {
        return INSTANCE;
    }

    public void a(Context context, String serverUrl, String appKey, String deviceId, h.a_2 idType, String imei) {
        initialized = true;
        Log.i(TAG, "init " + serverUrl + " key=" + appKey + " deviceId=" + deviceId + " idType=" + idType + " imei=" + imei);
    }

    public void a(String key, int count) {
        Log.i(TAG, "event " + key + " count=" + count);
    }

    public boolean b() {
        return initialized;
    }

    public void a(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    public void d() {
        Log.i(TAG, "stop");
    }
}
