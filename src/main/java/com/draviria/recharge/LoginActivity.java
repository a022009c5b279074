/*
 * Runs the sign-in screen: the device's Google accounts fill a spinner, and tapping the button
 * sends the chosen email with install and device identifiers to the login endpoint. The click
 * listener saves the email to the "Login" preferences and builds `params`. `sendLoginRequest` then
 * clears the "MojoData" preferences, adds referral and country entries and posts the form through
 * `ApiClient`. The response goes to `ResponseParser.parseLogin`. On success the activity either
 * asks for mobile verification or opens `MainFragmentActivity` and finishes; on failure the button
 * is reset. `onStart` wires the spinner, listener and analytics tracker that the click path and
 * `onStop` depend on.
 */
package com.draviria.recharge;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AdConfig;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.Logger2;
import com.draviria.recharge.utils.ReferrerReceiver;
import com.draviria.recharge.utils.ResponseParser;
import com.draviria.recharge.utils.TextStyler;
import com.draviria.recharge.utils.UserSession;
import com.parse.ParseInstallation;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ly.count.android.sdk.Countly;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends ActionBarActivity {
	private ActionProcessButton signinButton;
	public static String campaignId;
	private Spinner emailSpinner;
	private SharedPreferences loginPrefs;
	private SharedPreferences.Editor prefsEditor;
	private UserSession appPrefs;
	private Tracker tracker;
	private GoogleAnalytics analytics;
	/**
	 * Created anew by the sign-in listener and then extended by sendLoginRequest, so it must be
	 * built before sendLoginRequest runs.
	 */
	private ArrayList<NameValuePair> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		Bundle bundle = getIntent().getExtras();
		// A "campId" extra is kept in a static field and also marks the special campaign for the home
		// list to open. Without the extra, any earlier campaign id stays set.
		if (bundle != null && bundle.containsKey("campId")) {
			MainFragmentActivity.specialCampaignPending = true;
			campaignId = bundle.getString("campId");
		}
		signinButton = (ActionProcessButton) findViewById(R.id.btSignin);
		TextStyler.styleButton(signinButton, this);
		// The event name joins the app name string and the clone-number string with "-Login-", and
		// it is only recorded once Countly is initialized.
		if (Countly.sharedInstance().isInitialized()) {
			Countly.sharedInstance().recordEvent(getString(R.string.app_name) + "-Login-" + getString(R.string.mojo_clone_number), 1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Countly.sharedInstance().isInitialized()) {
			Countly.sharedInstance().onStart(this);
		}
		new AdConfig(this);
		appPrefs = new UserSession(this);
		loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
		emailSpinner = (Spinner) findViewById(R.id.SpEmail);
		// Get the Email
		try {
			// The first pass only counts accounts and the second copies their names, so the array
			// length equals the account count. With two Google accounts the array holds two names.
			// With none, the toast below appears and the adapter has zero items, so
			// getSelectedItem() returns null and a tap shows the no-account message.
			Account[] ac = AccountManager.get(this).getAccountsByType("com.google");
			int count = 0;
			for (Account account : ac) {
				count = count + 1;
				Log.e("LOGGER", " EMAIL " + account.name);
			}
			String[] emailAdresses = new String[count];

			count = 0;

			for (Account account : ac) {
				emailAdresses[count] = account.name;
				count = count + 1;
			}

			if (emailAdresses.length > 0) {
			} else {
				Toast.makeText(this, "Please signin to your google account from settings.", Toast.LENGTH_LONG).show();
			}

			EmailAdapter adapter = new EmailAdapter(this, emailAdresses);
			emailSpinner.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The offline check only shows an alert; the listener and tracker are still set up below.
		if (!isNetworkAvailable()) {
			try {
				AlertHelper.showNoInternet(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		signinButton.setOnClickListener(signinClickListener);

		analytics = GoogleAnalytics.getInstance(this);
		// Analytics hits are batched locally and dispatched every 1800 seconds (30 minutes).
		analytics.setLocalDispatchPeriod(1800);
		tracker = analytics.newTracker(getResources().getString(R.string.ga_trackingId));
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		
		// This fixed HOME event is sent on every onStart, not only on the first launch.
		tracker.send(new HitBuilders.EventBuilder().setCategory("HOME").setAction("HOME").setValue(0L).setLabel("HOME").build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MainFragmentActivity.paused) {
			MainFragmentActivity.paused = false;
		}
		appPrefs = new UserSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// analytics is assigned in onStart, which always runs before onStop, so it is set here.
		analytics.reportActivityStop(this);
		if (Countly.sharedInstance().isInitialized()) {
			Countly.sharedInstance().onStop();
		}
	}

	View.OnClickListener signinClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button stays disabled while a request is pending; each branch below and the
			// response handler turn it back on.
			signinButton.setEnabled(false);
			if (emailSpinner.getSelectedItem() != null) {
				// An empty selection re-enables the button and returns without any message.
				if (!emailSpinner.getSelectedItem().toString().equals("")) {
					loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
					prefsEditor = loginPrefs.edit();
					prefsEditor.putString("email", emailSpinner.getSelectedItem().toString());
					prefsEditor.commit();
					TelephonyManager tmgr = (TelephonyManager) LoginActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
					String deviceId = tmgr.getDeviceId();
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("email", emailSpinner.getSelectedItem().toString()));
					// String concatenation turns a null installation id into the text "null"
					// rather than a null value.
					params.add(new BasicNameValuePair("parseid", "" + ParseInstallation.getCurrentInstallation().getInstallationId()));

					params.add(new BasicNameValuePair("imeiNo", deviceId));
					Logger2.logMessage(ParseInstallation.getCurrentInstallation().getInstallationId());
					sendLoginRequest();
				} else {
					signinButton.setEnabled(true);
					return;
				}

			} else {
				signinButton.setEnabled(true);
				Toast.makeText(LoginActivity.this, getString(R.string.noaccount_msg), Toast.LENGTH_LONG).show();
			}
		}

	};

	/**
	 * Sets the button to its halfway progress state, wipes every entry in the MojoData
	 * preferences, and appends two more entries to the params built by the click listener, five in
	 * all. It then posts them to the login URL, also passing the token URL; both URLs are built
	 * from the session's base URL plus a path.
	 */
	private void sendLoginRequest() {

		signinButton.setProgress(50);
		SharedPreferences mPrefs = getSharedPreferences("MojoData", Context.MODE_PRIVATE);
		mPrefs.edit().clear().commit();

		appPrefs = new UserSession(this);

		params.add(new BasicNameValuePair("referralUser", ReferrerReceiver.getReferrer(this)));
		params.add(new BasicNameValuePair("additional_country", appPrefs.getCountry()));
		new ApiClient().postFormWithTokenUrl(LoginActivity.this, appPrefs.getBaseUrl() + appPrefs.getLoginPath(), appPrefs.getBaseUrl() + appPrefs.getTokenPath(), params, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				try {
					// The button is re-enabled before any branch, so every outcome below leaves it
					// tappable.
					if (signinButton != null) {
						signinButton.setEnabled(true);
					}
					ResponseParser parser = new ResponseParser();
					if (response != null) {
						// A true result means login succeeded. On a false result the dialog shows
						// the message read back from appPrefs.
						boolean status = parser.parseLogin(response, LoginActivity.this);
						if (status) {

							ReferrerReceiver.clearReferrer(LoginActivity.this);
							// appPrefs here is the instance created at the start of
							// sendLoginRequest.
							if (appPrefs.isMobileVerificationPending()) {
								AlertHelper.showDigitsDialog(LoginActivity.this, null, getString(R.string.mobile_verificaton_signup_msg));
							} else {
								Intent mainIntent = new Intent(LoginActivity.this, MainFragmentActivity.class);
								LoginActivity.this.startActivity(mainIntent);
								LoginActivity.this.finish();

							}
							signinButton.setProgress(100);
						} else {
							AlertHelper.showMessage(LoginActivity.this, appPrefs.getMessage(), true);
							signinButton.setProgress(100);
							signinButton.setText(getString(R.string.signin));
						}
					} else {
						try {
							AlertHelper.showNoInternet(LoginActivity.this);
							signinButton.setProgress(100);
							signinButton.setText(getString(R.string.signin));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertHelper.showMessage(LoginActivity.this, getString(R.string.something_wrong_msg), false);
					signinButton.setProgress(100);
					signinButton.setText(getString(R.string.signin));
				}

			}
		});
	}

	/**
	 * CHECK NETWORK AVAILABILITY
	 * 
	 * @return boolean
	 */

	private boolean isNetworkAvailable() {
		// Scans every network the ConnectivityManager reports and returns true when any WIFI,
		// MOBILE or "Cellular" network is connected. Other network types are ignored, so a device
		// connected only through another type, such as Ethernet, gets false.
		boolean isNetowrkTypeAvailable = false;

		final ConnectivityManager connectionManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo[] netInfoArr = connectionManager.getAllNetworkInfo();

		boolean wifiAvailable = false;
		boolean mobileNWAvailable = false;

		for (NetworkInfo ni : netInfoArr) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
				if (ni.isConnected()) {
					wifiAvailable = true;
				}
			} else if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
				if (ni.isConnected()) {
					mobileNWAvailable = true;
				}
			} else if (ni.getTypeName().equalsIgnoreCase("Cellular")) {
				if (ni.isConnected()) {
					mobileNWAvailable = true;
				}
			}
		}

		if (wifiAvailable == true || mobileNWAvailable == true) {
			isNetowrkTypeAvailable = true;
		}

		return isNetowrkTypeAvailable;
	}

	/**
	 * Backs the email spinner with a fixed array. getItem returns the email String, so
	 * getSelectedItem().toString() in the sign-in listener yields the address itself.
	 */
	private class EmailAdapter extends BaseAdapter {
		String[] emails;

		public EmailAdapter(Context context, String[] emailAdresses) {
			emails = emailAdresses;
		}

		@Override
		public int getCount() {
			return emails.length;
		}

		@Override
		public Object getItem(int position) {
			return getEmail(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; emails are identified by position only.
			return 0;
		}

		public String getEmail(int position) {
			return emails[position];
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Dropdown rows keep the platform item style and only add padding, unlike the closed
			// spinner view below.
			convertView = getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
			String email = getEmail(position);
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setPadding(7, 7, 7, 7);

			textView.setText(email);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The closed spinner shows the chosen email in white, 20sp text, centered
			// horizontally.
			convertView = getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, null);
			String email = getEmail(position);
			TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
			textView.setPadding(7, 7, 7, 7);
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setText(email);
			return convertView;
		}
	}

}
