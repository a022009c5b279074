// Stand-in for the NativeX SDK video player: hands the video to the device's video player, false if none.
package com.nativex.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nativex.common.NLog;
import com.nativex.monetization.core.AdSession;

public class VideoPlayerController {

    private static final VideoPlayerController INSTANCE = new VideoPlayerController();

    public static VideoPlayerController getInstance() {
        return INSTANCE;
    }

    public boolean play(String adName, String videoSource, Context context, AdSession session, NLog log) {
        if (videoSource == null) {
            return false;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(videoSource), "video/*");
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (i.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        NLog.log("Playing video of " + adName);
        context.startActivity(i);
        return true;
    }
}
