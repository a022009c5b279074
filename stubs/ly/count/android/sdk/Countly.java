// Stand-in for Countly (analytics sessions and events): logs what it is given.
package ly.count.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Countly {
    private static final String TAG = "Countly";
    private static final Countly INSTANCE = new Countly();
    private boolean initialized;

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public void init(Context context, String serverUrl, String appKey, String deviceId, DeviceId.Type idType, String imei) {
        // Unlike the real Countly, this stub does not check its arguments, where an invalid server
        // URL or empty app key throws IllegalArgumentException.
        initialized = true;
        Log.i(TAG, "init " + serverUrl + " key=" + appKey + " deviceId=" + deviceId + " idType=" + idType + " imei=" + imei);
    }

    public void recordEvent(String key, int count) {
        Log.i(TAG, "event " + key + " count=" + count);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    public void onStop() {
        Log.i(TAG, "stop");
    }
}
