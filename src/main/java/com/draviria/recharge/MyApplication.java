package com.draviria.recharge;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.digits.sdk.android.aa;
import com.digits.sdk.android.ao;
import com.digits.sdk.android.av;
import com.draviria.recharge.utils.AlertHelper;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.zopim.android.sdk.api.ZopimChat;

public class MyApplication extends Application {
	private com.digits.sdk.android.f authCallback;

	@Override
	public void onCreate() {
		super.onCreate();
		String key = getString(R.string.twitter_key);
		String secret = getString(R.string.twitter_secret);

		TwitterAuthConfig authConfig = new TwitterAuthConfig(key, secret);
		// The kits are registered with the auth config built from the string resources just above.
		b.a.a.a.c_2.a(this, new com.b.a.a_2(), new com.twitter.sdk.android.a_2(authConfig),
				new com.twitter.sdk.android.tweetcomposer.o(), new aa());

		// Parse must be initialized before either installation or user calls below.
		Parse.initialize(this, getString(R.string.parse_appid), getString(R.string.parse_clientkey));
		ParseInstallation.getCurrentInstallation().saveInBackground();
		initImageLoader(getApplicationContext());
		// Enabled before getCurrentUser so that call returns an automatic anonymous user.
		ParseUser.enableAutomaticUser();
		ParseUser.getCurrentUser().saveInBackground();

		// Kept in a field so getAuthCallback returns one shared instance.
		authCallback = new com.digits.sdk.android.f() {
			@Override
			public void a(av v, String s) {
				AlertHelper.handleVerification(v, s);

			}

			@Override
			public void a(ao e) {
				Toast.makeText(MyApplication.this, e.getMessage(), Toast.LENGTH_LONG).show();
			}
		};
		ZopimChat.init(getString(R.string.zopim_account_id)).build();
	}

	public com.digits.sdk.android.f getAuthCallback() {
		return authCallback;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);

		android.support.b.a_2.a(this);
	}

	public static void initImageLoader(Context context) {
		// The disk cache limit is 50 * 1024 * 1024 = 52,428,800 bytes. LIFO means the newest
		// request is handled first, which suits scrolling lists.
		e_2 config = new e_2.a_2(context).a(3).a()
				.a(new com.c.a.a.a.b.c_2()).b(50 * 1024 * 1024) // 50 Mb
				.a(com.c.a.b.a.g.LIFO).b();
		d_2.a().a(config);

	}
}
