/*
 * Starts an ad in one of two ways. playVideo stores the ad name and id on the shared AdSession,
 * then asks VideoPlayerController to play. If play returns false or throws, showFallback starts
 * the fallback for that id, or calls onPlaybackFailed on the AdInfo when it has none.
 * startInterstitial opens InterstitialActivity and passes the name and user-call flag as extras.
 */
package com.nativex.monetization.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nativex.common.NLog;
import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.core.AdInfo;
import com.nativex.monetization.core.AdLog;
import com.nativex.monetization.core.AdSession;
import com.nativex.videoplayer.VideoPlayerController;

public class AdLauncher
{
	public static void playVideo(Context c, final String adName, final AdInfo info)
	{
		try
		{
			// The name and id are set before play, so the session handed to the player already
			// describes this ad.
			AdSession.getInstance().setAdName(adName);
			AdSession.getInstance().setAdId(info.getId());
			boolean playing = VideoPlayerController.getInstance().play(
					adName,
					info.getVideoSource(),
					c,
					AdSession.getInstance(),
					NLog.getInstance());

			if(!playing)
			{
				showFallback(info);
			}
		}
		catch(Exception e)
		{
			AdLog.error("VideoPlayer error: Failed to start", e);
			showFallback(info);
		}
	}

	static void showFallback(AdInfo info)
	{
		if(info.hasFallback())
		{
			AdSession.startFallback(info.getId());
		}
		else
		{
			info.onPlaybackFailed();
		}
	}

	public static void startInterstitial(Context c, String name, boolean userCall)
	{
		Intent i = new Intent(c, InterstitialActivity.class);
		i.putExtra("mraidAdName", name);
		i.putExtra("mraidUserCall", userCall);
		if (!(c instanceof Activity)) 
		{
			// Non-activity context needs to set activity new task flag
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(i);
	}
}
