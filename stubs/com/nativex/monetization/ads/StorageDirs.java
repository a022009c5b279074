// Stand-in for the NativeX SDK storage directories: downloads go to a folder in the app's cache directory.
package com.nativex.monetization.ads;

import java.io.File;

public class StorageDirs {

    public static String getDownloadPath() {
        File dir = new File(AppContextHolder.getContext().getCacheDir(), "nativex");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
