// Stand-in for the NativeX SDK device-info helper: the build type of the running device.
package com.nativex.common;

import android.os.Build;

public class DeviceInfoUtil {

    public static String getBuildType() {
        return Build.TYPE;
    }
}
