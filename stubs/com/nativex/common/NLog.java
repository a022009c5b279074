// Stand-in for the NativeX SDK logger: writes to the Android log.
package com.nativex.common;

import android.util.Log;

public class NLog {

    private static final NLog INSTANCE = new NLog();

    public static NLog getInstance() {
        return INSTANCE;
    }

    public static void log(String message) {
        Log.d("NativeX", message);
    }
}
