/*
 * Forwards info and error messages to Android's Log under one shared tag, but only while the
 * static enabled flag is true.
 */
package ly.persona.sdk.log;

import android.util.Log;

/**
 * Logger, disabled by default.
 */
public class SdkLog {
    private static String TAG = "OffersSDK";
    /**
     * Starts false and nothing in this class sets it, so both methods drop every message.
     */
    private static boolean enabled = false;

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e(TAG, message);
        }
    }
}
