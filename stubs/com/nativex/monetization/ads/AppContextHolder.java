// Stand-in for the NativeX SDK application-context holder; the NativeX session stand-in sets it.
package com.nativex.monetization.ads;

import android.content.Context;

public class AppContextHolder {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        context = c;
    }
}
