/*
 * Entry screen that records deep links and campaign extras, clears per-launch stored data and
 * starts analytics. On each resume it fetches the country and a remote server URL in the
 * background and then routes. With a saved non-empty email it logs in again through
 * registerInstall and opens MainFragmentActivity or a mobile-verification dialog; otherwise, or
 * when that login fails, it opens LoginActivity and finishes. Deep-link handling only writes state
 * into PageFactory and into static fields of MainFragmentActivity and LoginActivity, and does not
 * navigate by itself.
 */
package com.draviria.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.parse.ParseInstallation;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.DeviceId;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.PageFactory;
import com.draviria.recharge.utils.ResponseParser;
import com.draviria.recharge.utils.UserSession;

public class SplashScreen extends Activity {
	
	UserSession session;
	private String configUrl;
	private ArrayList<NameValuePair> requestParams;
	private SharedPreferences loginPrefs;
	/**
	 * Static, so all instances share it; it is set true in onStart and false in onStop.
	 */
	private static boolean isForeground = true;
	/**
	 * Set when a saved-email login request is built, and cleared when that login returns status
	 * "1".
	 */
	boolean emailLoginPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.splash_screen);
        configUrl = getString(R.string.config_url);
        session = new UserSession(this);

        // Intent data is handled before the extras, so a deepLinkUrl extra, handled second,
        // overrides a page type set from the data URI.
        Uri dataUri = getIntent().getData();

        handleDeepLink(dataUri);

        Bundle extras = getIntent().getExtras();

        if(extras != null) {
			// campId wins: when it is present, a deepLinkUrl extra in the same bundle is ignored.
			if (extras.containsKey("campId")) {
				MainFragmentActivity.specialCampaignPending = true;
				LoginActivity.campaignId = extras.getString("campId");
			} else if (extras.containsKey("deepLinkUrl")) {
				dataUri = Uri.parse(extras.getString("deepLinkUrl"));
				handleDeepLink(dataUri);
			}
        }

		SharedPreferences preferences = getSharedPreferences("MojoData", Context.MODE_PRIVATE);
		preferences.edit().clear().commit();     //clear stored data on every launch

        com.installtracker.b_2.a(this, getString(R.string.installtracker_appkey));

	    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	    // The same identifier is read again in registerInstall and sent as imeiNo.
	    String deviceId = telephonyManager.getDeviceId();

	    ///Countly analytics integration
	    Countly.sharedInstance().init(this, getString(R.string.countly_url), getString(R.string.countly_appKey), null, DeviceId.Type.ADVERTISING_ID, deviceId);
	    // The event key joins the app name, "-splash-" and the mojo_clone_number resource, with a
	    // count of 1 for each onCreate.
	    Countly.sharedInstance().recordEvent(getString(R.string.app_name) + "-splash-" + getString(R.string.mojo_clone_number), 1);
    }


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
     protected void onStart()
    {
        super.onStart();
		isForeground = true;
		Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // A new fetch starts on every resume, so coming back to this screen before routing
        // finishes runs the whole sequence again.
        new ConfigFetchTask().execute();
        // loginPrefs is read in onPostExecute, which runs on the main thread and so cannot start
        // before onResume returns and this assignment is done.
        loginPrefs = getSharedPreferences("Login", MODE_PRIVATE);
    }

    @Override
     protected void onStop()
    {
		// Countly's onStop is called only after a successful init, and its exceptions are
		// swallowed so the activity's own onStop still runs.
		if(Countly.sharedInstance().isInitialized()) {
			try {
				Countly.sharedInstance().onStop();
			} catch (Exception ex) {

			}
		}
        super.onStop();
        isForeground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs the two network calls in order off the main thread, then routes on the main thread; the
     * routing does not depend on whether either call succeeded.
     */
    private class ConfigFetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            DefaultHttpClient client = new DefaultHttpClient();
            try {
                // The whole body of the country lookup reply is stored as the country; any failure
                // is ignored and leaves the stored country unchanged.
                HttpGet httpGet = new HttpGet(getString(R.string.country_lookup_url));
                HttpResponse httpResponse = client.execute(httpGet);
                String country = EntityUtils.toString(httpResponse.getEntity());
                session.setCountry(country);
            } catch (Exception e) {
            } finally {
                // Each client is shut down in finally, so its connections are released whether or
                // not the request failed.
                client.getConnectionManager().shutdown();
            }
            client = new DefaultHttpClient();
            try {
                HttpPost httpPost = new HttpPost(configUrl);
                HttpResponse httpResponse = client.execute(httpPost);
                String response = EntityUtils.toString(httpResponse.getEntity());
                // The config reply must be JSON with a "url" field, which becomes the session's
                // remote URL; a bad or missing reply is only printed.
                JSONObject jsonObject = new JSONObject(response);
                String url = jsonObject.getString("url");
                session.setRemoteUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                client.getConnectionManager().shutdown();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // An email key holding an empty string counts as no saved login.
            if (loginPrefs.contains("email") && !loginPrefs.getString("email", "").equals("")) {
                requestParams = new ArrayList<NameValuePair>();
                requestParams.add(new BasicNameValuePair("email", loginPrefs.getString("email", "")));
                emailLoginPending = true;
                registerInstall();
            } else {
                try {
                    Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                }
            }
        }
    }
    
    private void registerInstall() {
		
		session = new UserSession(this);
		
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
		// Besides the email, the request carries the Parse installation id, the country stored by
		// the fetch task and the device id as imeiNo.
		requestParams.add(new BasicNameValuePair("parseid", "" + ParseInstallation.getCurrentInstallation().getInstallationId()));
		requestParams.add(new BasicNameValuePair("additional_country", session.getCountry()));
	    requestParams.add(new BasicNameValuePair("imeiNo", deviceId));

			new ApiClient().postFormWithTokenUrl(SplashScreen.this, session.getBaseUrl() + session.getLoginPath(), session.getBaseUrl() + session.getSignupPath(), requestParams, new ResponseHandler() {

            @Override
            public void onResponse(final String httpResponse) {

                // A null body means no reply: the no-internet alert is shown, this screen stays
                // open, and emailLoginPending stays true.
                if (httpResponse == null) {
                    try {
                        AlertHelper.showNoInternet(SplashScreen.this);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else {

                    try {
                        ResponseParser responseParser = new ResponseParser();

                        // Only a reply that validates and has status "1" leads into the app; both
                        // other outcomes toast the session message and send the user to
                        // LoginActivity.
                        if (responseParser.validate(httpResponse, SplashScreen.this)) {
                            if (responseParser.status.equals("1")) {
									emailLoginPending = false;
									// While mobile verification is pending, the dialog is shown
									// and this screen is not finished.
									if (session.isMobileVerificationPending()) {
										AlertHelper.showDigitsDialog(SplashScreen.this, null, getString(R.string.mobile_verificaton_signup_msg));
									} else {
										Intent i = new Intent(SplashScreen.this, MainFragmentActivity.class);
										startActivity(i);
										finish();
									}
                            } else {
                                Toast.makeText(getApplicationContext(),session.getMessage(), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        else {
                                Toast.makeText(getApplicationContext(),session.getMessage(), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });
	}

    /**
     * Maps a deep link to a page type number in the PageFactory singleton by testing its ending or
     * a path segment in a fixed order. The first match wins, and a link that matches nothing
     * changes no state.
     */
    private void handleDeepLink(Uri dataUri) {

        if (dataUri == null || dataUri.toString() == null) {
            return;
        }

        // Only plain http links on the deeplinking_host resource are handled; an https link or
        // another host returns with no changes.
        if (!dataUri.toString().startsWith("http://" + getString(R.string.deeplinking_host) + "/")) {
            return;
        }

        PageFactory pageFactory = PageFactory.getInstance();
        String url = dataUri.toString();

        if (url.endsWith("task")) {
            pageFactory.setPageType(1);
        } else if (url.endsWith("offerwall")) {
            pageFactory.setPageType(2);
        } else if (url.endsWith("recharge")) {
            pageFactory.setPageType(3);
        } else if (url.endsWith("account")) {
            pageFactory.setPageType(4);
        } else if (url.endsWith("history") && !url.endsWith("payout_history")) {
            pageFactory.setPageType(5);
        } else if (url.contains("/offer/")) {
            pageFactory.setPageType(6);
			MainFragmentActivity.specialCampaignPending = true;
			LoginActivity.campaignId = url.substring(url.lastIndexOf("/") + 1);
        } else if (url.endsWith("knowledge_base")) {
            pageFactory.setPageType(7);
        } else if (url.endsWith("ticket")) {
            pageFactory.setPageType(8);
        } else if (url.endsWith("live_chat")) {
            pageFactory.setPageType(9);
        } else if (url.endsWith("retention_inprogress")) {
            pageFactory.setPageType(10);
        } else if (url.endsWith("retention_completed")) {
            pageFactory.setPageType(11);
        } else if (url.endsWith("payout_history")) {
            pageFactory.setPageType(12);
        } else if (url.contains("/spl_offerwall/")) {
            pageFactory.setPageType(13);
            // Special offer wall links also keep the full URL in pageFactory.path.
            pageFactory.path = url;
        } else if (url.endsWith("payout")) {
            pageFactory.setPageType(14);
        } else if (url.endsWith("missing_mojo")) {
            pageFactory.setPageType(15);
        } else if (url.endsWith("referral")) {
            pageFactory.setPageType(16);
        } else if (url.endsWith("settings")) {
            pageFactory.setPageType(17);
        }
    }
}
