/*
 * Sets up app-wide services once per process. It starts Fabric with Crashlytics, Twitter, tweet
 * composing and Digits, then initializes Parse and saves the installation and an automatic
 * anonymous user. It also configures the shared image loader, builds the Digits auth callback
 * returned by `getAuthCallback`, and starts Zopim chat. `attachBaseContext` installs MultiDex
 * before `onCreate` runs.
 */
package com.draviria.recharge;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.crashlytics.android.Crashlytics;
import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.draviria.recharge.utils.AlertHelper;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.zopim.android.sdk.api.ZopimChat;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {
	/**
	 * Built in onCreate, so getAuthCallback returns null before that has run.
	 */
	private AuthCallback authCallback;

	@Override
	public void onCreate() {
		super.onCreate();
		String key = getString(R.string.twitter_key);
		String secret = getString(R.string.twitter_secret);

		TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);
		Fabric.with(this, new Crashlytics(), new Twitter(authConfig),
				new TweetComposer(), new Digits());

		Parse.initialize(this, getString(R.string.parse_appid), getString(R.string.parse_clientkey));
		ParseInstallation.getCurrentInstallation().saveInBackground();
		initImageLoader(getApplicationContext());
		// Enabling automatic users makes ParseUser.getCurrentUser() return an anonymous user, so
		// the save below has a user to act on.
		ParseUser.enableAutomaticUser();
		ParseUser.getCurrentUser().saveInBackground();

		authCallback = new AuthCallback() {
			@Override
			public void success(DigitsSession v, String s) {
				AlertHelper.handleVerification(v, s);

			}

			@Override
			public void failure(DigitsException e) {
				Toast.makeText(MyApplication.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		};
		ZopimChat.init(getString(R.string.zopim_account_id)).build();
	}

	public AuthCallback getAuthCallback() {
		return authCallback;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		// attachBaseContext runs before onCreate, so classes from secondary dex files are loadable
		// before any SDK setup.
		android.support.multidex.MultiDex.install(this);
	}

	/**
	 * Must run before any displayImage call. Requests are processed newest first (LIFO), the disk
	 * cache is capped at 50 MB with MD5-hashed file names, and only one size of each image is kept
	 * in memory.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);

	}
}
