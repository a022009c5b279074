// Stand-in for the NativeX SDK ad error log: writes to the Android log.
package com.nativex.monetization.core;

import android.util.Log;

public class AdLog {

    public static void error(String message, Exception e) {
        Log.e("NativeX", message, e);
    }
}
