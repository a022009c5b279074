// Stand-in for the NativeX SDK internal ad description used by AdLauncher: id, video source, fallback flag.
package com.nativex.monetization.core;

import com.nativex.common.NLog;

public class AdInfo {

    private final int id;
    private final String videoSource;
    private final boolean fallback;

    public AdInfo(int id, String videoSource, boolean fallback) {
        this.id = id;
        this.videoSource = videoSource;
        this.fallback = fallback;
    }

    public int getId() {
        return id;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public boolean hasFallback() {
        return fallback;
    }

    public void onPlaybackFailed() {
        NLog.log("Playback failed for ad " + id);
    }
}
