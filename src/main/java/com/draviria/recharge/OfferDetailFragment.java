/*
 * Shows one reward offer, an app to install for a reward, and drives the install task whose state
 * is kept in UserSession. onCreateView binds the views and builds the base instruction text.
 * onResume checks the saved task status and any running MyService before anything else; only when
 * neither applies does it fill the views from offer, fetching fuller details first for retention
 * offers or offers flagged as needing them. The install button leads to startInstall, which saves
 * the task, reports its start on a background thread, starts MyService and opens the tracking URL
 * or store page. submitStatus reports a cancelled task, and its callback resets the task flags and
 * redraws the offer.
 */
package com.draviria.recharge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.AppState;
import com.draviria.recharge.utils.CampaignInfo;
import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.DeviceUtils;
import com.draviria.recharge.utils.UserSession;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
public class OfferDetailFragment extends DestroyAwareFragment {

	private TextView appNameView, appDescView, appRewardView,appAmountView;
	private TextView installView, detailedInstructionView;
	private LinearLayout daysOffersLayout;
	private LinearLayout parentLayout;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	// Set by the caller before the fragment resumes; when null, onResume leaves the screen instead
	// of drawing it.
	public CampaignInfo offer;
	private UserSession prefs;
	// Intent this fragment used to start MyService; the stop paths prefer it and fall back to
	// MyService.runningIntent.
	public Intent serviceIntent = null;
	private String instructionHtml;
	private ImageView appImageView;
	// Last dialog shown here, kept so onPause can dismiss it.
	private Dialog dialog;
	// True when the currency name is "mojo" in any case or empty; it picks the "N Mojo" format
	// over "Currency N".
	private boolean isMojo;
	String extraText = new String();

	public OfferDetailFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.offer_desc_frag, null);
		((MainFragmentActivity)getActivity()).hideMainViews();
		
		// Base instruction HTML; fetchOfferDetails appends the retention details to it, and other
		// paths reset the view to it.
		instructionHtml = "1. Click the button to be redirected to download the app.<br>2. " +
				"Install and open the app.<br>" +
				"3. Return to <b>"+getString(R.string.app_name)+"</b> to get credit for installing the app.";

		((MainFragmentActivity)getActivity()).offersHelper.reset();
		
		prefs = new UserSession(getActivity());
		// Read once per view creation, so a later currency change shows only after the view is
		// rebuilt.
		isMojo = prefs.getCurrencyName().equalsIgnoreCase("mojo") || prefs.getCurrencyName().equals("");
		// Uses the header logo while loading and on failure, caches in memory and on disk, and
		// fades images in over 300 ms.
		imageOptions = (new DisplayImageOptions.Builder()).showImageOnLoading(R.drawable.mojologo_header).showImageOnFail(R.drawable.mojologo_header).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
		appRewardView = (TextView) rootView.findViewById(R.id.appRewardTV);
		appImageView = (ImageView)rootView.findViewById(R.id.appImageIV);

		installView = (TextView) rootView.findViewById(R.id.installTV);
		installView.setOnClickListener(clickListener);

		daysOffersLayout = (LinearLayout) rootView.findViewById(R.id.daysOffersLL);
		
		appAmountView = (TextView) rootView.findViewById(R.id.appAmountTV);
		appNameView = (TextView) rootView.findViewById(R.id.appNameTV);
		appDescView = (TextView) rootView.findViewById(R.id.appDescTV);
		
		imageLoader = ImageLoader.getInstance();

		detailedInstructionView = (TextView)rootView.findViewById(R.id.detailedInstructionTV);

		parentLayout = (LinearLayout)rootView.findViewById(R.id.parentLL);

		detailedInstructionView.setText(Html.fromHtml(instructionHtml));

		// Removing a list's own contents from itself empties the shared static list in place.
		UserSession.cachedItems.removeAll(UserSession.cachedItems);

		int height = ((MainFragmentActivity)getActivity()).getActionBarHeight();
		// Pads the bottom by the action bar height that the activity reports.
		parentLayout.setPadding(0, 0, 0, height);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity)getActivity()).hideMainViews();
		// Checks run in this order: a started task, then a finished or failed one, then any
		// running service; the offer is drawn only when none of these stops it.
		if("start".equals(prefs.getTaskStatus())){
			ArrayList<Object> alertObj = AlertHelper.showHtmlDialog(getActivity(), getString(R.string.complete_current_task));
			final Dialog popup = (Dialog)alertObj.get(0);
			dialog = popup;
			Button okButton = (Button)alertObj.get(1);
			Button cancelTaskButton = (Button)alertObj.get(2);
			cancelTaskButton.setText(getString(R.string.cancel_task));
			okButton.setText(getString(R.string.ok));
			cancelTaskButton.setVisibility(View.VISIBLE);
			// OK stops the service but keeps the status "start", so this dialog shows again on the
			// next resume.
			okButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if(serviceIntent!=null){
						getActivity().stopService(serviceIntent);
					}else if(MyService.runningIntent != null){
						getActivity().stopService(MyService.runningIntent);
					}
					popup.dismiss();
				}
			});
			cancelTaskButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					if(serviceIntent!=null){
						getActivity().stopService(serviceIntent);
					}else if(MyService.runningIntent != null){
						getActivity().stopService(MyService.runningIntent);
					}
					// The status is set to "fail" before submitStatus because submitStatus posts
					// whatever status prefs hold.
					prefs.setTaskStatus("fail");
					submitStatus();
				}
			});
			// Returns with the views empty; submitStatus's callback draws them after a cancel.
			return;
		}else if("complete".equals(prefs.getTaskStatus()) || "fail".equals(prefs.getTaskStatus())){
			ArrayList<Object> alertObj = AlertHelper.showHtmlDialog(getActivity(), getString(R.string.task_completed_inreview));
			final Dialog popup = (Dialog)alertObj.get(0);
			dialog = popup;
			Button okButton = (Button)alertObj.get(1);
			okButton.setText(getString(R.string.ok));

			// Not cancelable, so the saved status can be cleared only through OK.
			popup.setCancelable(false);


			okButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Clears the status so the in-review dialog is not shown again, then leaves by
					// back or to the front page. This branch has no return, so the offer is still
					// drawn behind the dialog.
					prefs.setTaskStatus("");
					if(((MainFragmentActivity)getActivity()).getSupportFragmentManager().getBackStackEntryCount() > 0){
						getActivity().onBackPressed();
					}else{
						((MainFragmentActivity)getActivity()).openFragment(new FrontPageFragment(), false);
					}

					popup.dismiss();
				}
			});
		}else if(serviceIntent!=null){
			// A service is still running with no saved status, so it is stopped and the screen
			// left.
			getActivity().stopService(serviceIntent);
			getActivity().onBackPressed();
			return;
		}else if(MyService.runningIntent!=null){
			getActivity().stopService(MyService.runningIntent);
			getActivity().onBackPressed();
			return;
		}
		if(offer == null){
			if(((MainFragmentActivity)getActivity()).getSupportFragmentManager().getBackStackEntryCount() > 0){
				getActivity().onBackPressed();
			}else{
				((MainFragmentActivity)getActivity()).openFragment(new FrontPageFragment(), false);
			}
			return;
		}
		// The fetch is asynchronous: the current values are drawn below first, and the callback
		// overwrites them.
		if(offer.retention || offer.needsDetails){
			fetchOfferDetails();
		}
		appDescView.setText(offer.appDesc);

		installView.setText(Html.fromHtml(offer.finalButtonText));
		appNameView.setText(offer.appName.trim());
		
		
		imageLoader.displayImage(offer.imageUrl, appImageView, imageOptions);

		// With isMojo and a reward of "50" this reads "50 Mojo"; with a currency named "Coins" it
		// reads "Coins 50".
		appRewardView.setText(Html.fromHtml(isMojo? offer.reward + " Mojo" :prefs.getCurrencyName()+" "+offer.reward));
		//check if app needs installation data or not
		if(offer.installData.equals("1")){
			appAmountView.setText(Html.fromHtml(getString(R.string.earn)
					+" "+ (isMojo ?offer.totalReward+" "+getString(R.string.mojos):prefs.getCurrencyName()+" "+offer.totalReward)+" & "+offer.fileSize));
		}else{
			appAmountView.setText(Html.fromHtml(getString(R.string.earn)+" "
					+(isMojo ? offer.totalReward+" "+getString(R.string.mojos):prefs.getCurrencyName()+" "+offer.totalReward)));
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dismissed here so it does not outlive the activity window.
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// A non-blank dialogText asks for confirmation first, and only OK starts the install;
			// otherwise the install starts only once the description has text, meaning the offer
			// is drawn.
			if(offer.dialogText != null && !offer.dialogText.trim().equals("")){
				final ArrayList<Object> alertObj = AlertHelper.showHtmlDialog(getActivity(), offer.dialogText);
				final Dialog popup = (Dialog)alertObj.get(0);
				Button okButton = (Button)alertObj.get(1);
				Button cancelButton = (Button)alertObj.get(2);
				cancelButton.setVisibility(View.VISIBLE);
				okButton.setText(R.string.ok);
				cancelButton.setText(R.string.cancel);
				okButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						startInstall();
						popup.dismiss();
					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						popup.dismiss();
					}
				});

			}else if(appDescView.getText().length() > 0){
				// Disabled for 5000 ms so that repeated taps in that window do not start the
				// install twice.
				view.setEnabled(false);
				view.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(view != null)
							view.setEnabled(true);

					}
				}, 5000);
				((MainFragmentActivity)getActivity()).showProgress();
				startInstall();
			}
		}
	};

	private void startInstall(){

		if(offer!=null){
			// When the package is already on the device no task is saved, and OK goes to the front
			// page.
			if(DeviceUtils.isPackageInstalled(offer.packageName, getActivity())){
				ArrayList<Object> alertObj = AlertHelper.showHtmlDialog(getActivity(), getString(R.string.already_app_installed));
				dialog = (Dialog)alertObj.get(0);
				Button okButton = (Button)alertObj.get(1);
				okButton.setText(getString(R.string.ok));
				okButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						((MainFragmentActivity)getActivity()).openFragment(new FrontPageFragment(), false);

					}
				});
			}else{
				// Task fields are stored only when no task is saved, so an earlier saved task
				// keeps its package and campaign. A reward string that is not numeric makes
				// parseFloat throw.
				if(!prefs.hasSavedTask()){
					prefs.setTaskPackage(offer.packageName);
					prefs.setTaskCategory(offer.category);
					prefs.setTaskFlag(offer.taskFlag);
					prefs.setCampaignKey(offer.campaignKey);
					prefs.setTaskReward(Float.parseFloat(offer.reward));
				}
				
				// Joins user id, campaign key, current millis and a string resource with "-", for
				// example "u7-c12-123456-<res>".
				String clickID = prefs.getUserId()+"-"+offer.campaignKey+"-"+System.currentTimeMillis()+"-"+getString(R.string.mojo_clone_number);
				prefs.setClickId(clickID);
				DeviceUtils.isNetworkConnected(getActivity());
				// The start report runs off the main thread because Android does not allow network
				// I/O on it; nothing waits for it, so the launch below does not depend on its
				// result.
				Thread t = new Thread(new Runnable() {

					@Override
					public void run() {
						TelephonyManager tel = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
						String imei = tel.getDeviceId();
						String deviceName = Build.MANUFACTURER;
						String deviceModel = Build.MODEL;

						// Falls back to ANDROID_ID when the telephony service returns no device
						// id.
						if (imei == null)
							imei = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID); 

						// Uses the SIM country code, or the locale's country when that is empty.
						String location = tel.getSimCountryIso();
						if(location == "" || location.length() == 0)
							location = getActivity().getResources().getConfiguration().locale.getCountry(); 

						ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();
						HttpClient httpclient;
						HttpPost httppost;
						HttpResponse response;
						HttpEntity entity;

						data.add(new BasicNameValuePair("deviceName", deviceName));
						data.add(new BasicNameValuePair("deviceModel", deviceModel));
						data.add(new BasicNameValuePair("imei", imei));
						data.add(new BasicNameValuePair("userId", prefs.getUserId()));
						data.add(new BasicNameValuePair("campId", prefs.getCampaignKey()));
						data.add(new BasicNameValuePair("location", location ));
						data.add(new BasicNameValuePair("status", "start"));
						data.add(new BasicNameValuePair("token", prefs.getToken()));
						data.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));
						// Sends the network type held in DeviceUtils.networkType.
						data.add(new BasicNameValuePair("data_type", ""+DeviceUtils.networkType));
						
						if(prefs.getClickId()!=""){
							data.add(new BasicNameValuePair("uniqueId", prefs.getClickId()));
						}

						try {
							httpclient = new DefaultHttpClient();
							httppost = new HttpPost(prefs.getBaseUrl() + prefs.getStartTaskPath());
							httppost.setEntity(new UrlEncodedFormEntity(data));
							response = httpclient.execute(httppost);
							entity = response.getEntity();

							//Reading the response returned back by server.
							EntityUtils.toString(entity);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				t.start();

				// A non-empty tracking URL is opened with placeholders filled; otherwise the store
				// page for the saved task package opens.
				if(offer.trackingUrl.length()>0){
					try {
						prefs.setTaskRunning(true);
						serviceIntent = new Intent(getActivity(), MyService.class);
						getActivity().startService(serviceIntent);
						// Replaces both {click_id} and [click_id], for example "...?c={click_id}"
						// becomes "...?c=u7-c12-123456-<res>"; {google_aid} gets the advertising
						// id.
						String track_url = offer.trackingUrl.replace("{click_id}", prefs.getClickId());
						track_url = track_url.replace("[click_id]", prefs.getClickId());
						track_url = track_url.replace("{google_aid}", prefs.getAdvertisingId());

						Uri webpage = Uri.parse(track_url);
						// A webLink of 1 hands the URL to an external browser, and any other value
						// loads it through AppState.
						if(offer.webLink == 1){//open in browser
							Intent intent = new Intent(Intent.ACTION_VIEW,webpage);
							getActivity().startActivity(intent);
						}else{
							AppState.getInstance(getActivity()).loadUrl(track_url);
						}
					} catch (Exception e) {
						// Any failure only shows a toast; the service and the running flag set
						// above stay in place.
						Toast.makeText(getActivity(), getString(R.string.server_error), Toast.LENGTH_LONG).show();
					}
				}else{
					// This uses prefs' task package, which can differ from offer.packageName when
					// an earlier task was still saved.
					prefs.setTaskRunning(true);
					serviceIntent = new Intent(getActivity(), MyService.class);
					getActivity().startService(serviceIntent);
					// If no store app can handle the market link, nothing opens and the user is
					// told so.
					Uri tempUri = Uri.parse("market://details?id=" + prefs.getTaskPackage());

					// Create and start the proper intent
					try {
						Intent i = new Intent(Intent.ACTION_VIEW, tempUri);
						getActivity().startActivity(i);
					} catch(Exception ex) {
						Toast.makeText(getActivity(), getString(R.string.something_wrong_msg), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public void cleanup() {
		try{
			((MainFragmentActivity)getActivity()).hideProgress();
		}catch (Exception e) {
		}
	}

	// Posts token, auth token, user id and campaign key. A status of "2" shows session expiry, "1"
	// copies the fields into offer and redraws, any other status changes nothing, and an empty or
	// null response shows the no-internet alert.
	private void fetchOfferDetails() {

		if(getActivity()!=null){
			((MainFragmentActivity)getActivity()).showProgress();
		}
		
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("token", prefs.getToken()));
		postParams.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));
		postParams.add(new BasicNameValuePair("userId", prefs.getUserId()));
		postParams.add(new BasicNameValuePair("campId", offer.campaignKey));
		
		ApiClient client = new ApiClient();
		client.postForm(getActivity(),
				prefs.getBaseUrl() + prefs.getOfferDetailsPath(),
				postParams, new ResponseHandler() {

			@Override
			public void onResponse(String response) {

				if (response!= null && response.length() >= 1) {
					JSONObject json;
					try {
						json = new JSONObject(response);
						// Missing "status", "detailed_inst" or "retention" throws, and the catch
						// below leaves the views as they were.
						String status = json.getString("status");

						if(status.equals("2")){
							AlertHelper.showSessionExpired(getActivity());
						}else if (status.equals("1")) {

							String gotText = json.getString("detailed_inst");
							String isRetention = json.getString("retention");
							offer.packageName = json.optString("packageName");
							offer.trackingUrl = json.optString("clientTrackingUrl");
							// optString gives "" for a missing category, and parseInt then throws,
							// stopping the update with only the earlier fields copied.
							offer.category = Integer.parseInt(json.optString("category"));
							offer.campaignKey = json.optString("campaignKey");
							offer.psUrl = json.optString("pSUrl");
							offer.shareText = json.optString("shareText");
							offer.retention = isRetention.equals("1");
							offer.retentionText = json.optString("retention_text");

							offer.dialogText = json.optString("dialogText");
							offer.appDesc = json.optString("appDesc");
							offer.totalReward = json.optString("totalReward");
							offer.appName = json.optString("appName");
							offer.imageUrl = json.optString("imageUrl");
							offer.reward = json.optString("reward");
							offer.fileSize = json.optString("fileSize").trim();
							offer.webLink = json.optInt("web_link");
							offer.installData = json.getString("app_install_data");
							offer.buttonText = json.optString("button_text");
							offer.finalButtonText = json.optString("final_button_text");

							// Retention details show only when the text is non-empty and
							// "retention" is "1".
							if(gotText.length() > 0 && offer.retention){

								// Turns literal backslash-n pairs in the server text into HTML
								// line breaks.
								gotText = gotText.replace("\\n", "<br>");
								String tempText = gotText;
								// The "other details" heading is added only when the text is not
								// blank after trimming.
								if(gotText.trim().length() > 0){
									tempText = "<br><br><big><b>"+getString(R.string.other_details)
											+"</b></big><br><br>"+gotText;
								}

								detailedInstructionView.setText(Html.fromHtml(instructionHtml+tempText));

								// In this branch "retention_data" is required; without it the
								// exception skips the redraw below.
								JSONArray jsonArray = json.getJSONArray("retention_data");
								JSONObject jsonObj = null;
								String mojo =null, days = null, text = null;
								// Each row needs "day" and "mojo"; a missing one throws and stops
								// the rows that follow. The rows replace any shown by an earlier
								// fetch.
								daysOffersLayout.removeAllViews();
								for(int i=0; i<jsonArray.length(); i++){
									jsonObj = jsonArray.getJSONObject(i);
									days = jsonObj.getString("day");
									text = jsonObj.optString("text");
									mojo = jsonObj.getString("mojo");
									addRetentionRow(days, text ,mojo);
								}
							}else{
								// Resets the instructions to the base text so no earlier retention
								// details stay on screen.
								detailedInstructionView.setText(Html.fromHtml(instructionHtml));
							}

							appDescView.setText(offer.appDesc);
							appNameView.setText(offer.appName.trim());
							installView.setText(Html.fromHtml(offer.finalButtonText));
							imageLoader.displayImage(offer.imageUrl, appImageView, imageOptions);
							appRewardView.setText(Html.fromHtml(isMojo ? offer.reward + " Mojo" :prefs.getCurrencyName() 
									+" "+offer.reward));
							//check if app needs installation data or not
							if(offer.installData.equals("1")){
								appAmountView.setText(Html.fromHtml(getString(R.string.earn)+" "
										+(isMojo ? offer.totalReward+" "+getString(R.string.mojos)
												:prefs.getCurrencyName()+" "+offer.totalReward) +" & "+offer.fileSize));
							}else{
								appAmountView.setText(Html.fromHtml(getString(R.string.earn)+" "
										+(isMojo ? offer.totalReward+" "+getString(R.string.mojos)
												:prefs.getCurrencyName()+" "+offer.totalReward)));
							}


						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					AlertHelper.showNoInternet(getActivity());
				}
				
				if(getActivity()!=null)
					((MainFragmentActivity)getActivity()).hideProgress();
			}
		});
	}

	// Posts the saved task status and reward. The task and running flags are cleared before
	// sending and again on a response, but the status is cleared only on a non-null response.
	private void submitStatus() {
		((MainFragmentActivity) getActivity()).showProgress();
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

		postParams.add(new BasicNameValuePair("userId", prefs.getUserId()));
		postParams.add(new BasicNameValuePair("campId", prefs.getCampaignKey()));
		postParams.add(new BasicNameValuePair("status", prefs.getTaskStatus()));
		// Sends the stored reward as a float string, for example "50.0".
		postParams.add(new BasicNameValuePair("reward", prefs.getTaskReward()+""));
		postParams.add(new BasicNameValuePair("token", prefs.getToken()));
		postParams.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));
		prefs.setTaskFlag(false);
		prefs.setTaskRunning(false);
		ApiClient client = new ApiClient();
		client.postForm(getActivity(), prefs.getBaseUrl()+prefs.getTaskStatusPath(), postParams, new ResponseHandler() {

			@Override
			public void onResponse(String response) {
				// On a null response the status stays "fail", so the next resume shows the
				// in-review dialog.
				if(response != null){
					
					prefs.setTaskStatus("");
					prefs.setTaskFlag(false);
					prefs.setTaskRunning(false);
				}
				((MainFragmentActivity) getActivity()).hideProgress();

				if(offer == null){
					getActivity().onBackPressed();
				}else{
					// An empty app name means the offer was never drawn, as when onResume returned
					// early, so details are fetched.
					if(appNameView.getText().length() <= 0)
						fetchOfferDetails();

					detailedInstructionView.setText(Html.fromHtml(instructionHtml));
					appNameView.setText(offer.appName.trim());
					// This call passes no imageOptions, so the loader's defaults apply instead of
					// the placeholder and caching set up earlier.
					imageLoader.displayImage(offer.imageUrl, appImageView);
					appRewardView.setText(Html.fromHtml(isMojo ? offer.reward + " "+getString(R.string.mojos) :prefs.getCurrencyName() 
							+" "+offer.reward));
					// This amount line shows offer.reward, not totalReward as onResume does.
					appAmountView.setText(Html.fromHtml(getString(R.string.earn)+" "
							+(isMojo ? offer.reward + " "+getString(R.string.mojos) :prefs.getCurrencyName() 
							+" "+offer.reward)));
				}
			}
		});
	}


	// Appends one retention row to daysOffersLayout, a text and a reward side by side, followed by
	// a 2 px divider.
	private void addRetentionRow(String days, String gotText , String mojToAdd) {
		LinearLayout rowLayout = new LinearLayout(getActivity());
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setWeightSum(100);
		rowLayout.setBackgroundResource(R.drawable.gray_white_bg);
		// The row padding comes from a text-size dimension converted to pixels.
		int pixels = (int)getResources().getDimension(R.dimen.abc_text_size_medium_material);
		rowLayout.setPadding(pixels, pixels, pixels, pixels);
		TextView dayTV = new TextView(getActivity());
		// Blank row text becomes "<try_app_for> 3 <days>" when days is "3".
		if(gotText.trim().length() == 0){
			gotText = getString(R.string.try_app_for)+" "+days+" "+getString(R.string.days);
			dayTV.setText(gotText);
		}else{
			dayTV.setText(gotText);
		}

		dayTV.setTextColor(Color.BLACK);
		dayTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		TextView mojsTv = new TextView(getActivity());
		// With isMojo and "20" this reads "20 <mojos>"; otherwise "Currency 20".
		mojsTv.setText(Html.fromHtml(isMojo ? mojToAdd+" "+getString(R.string.mojos) :prefs.getCurrencyName() +" "+mojToAdd));
		mojsTv.setTextColor(Color.BLACK);
		mojsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mojsTv.setGravity(Gravity.CENTER);

		// A zero width lets the weights set the widths: 70 of 100 for the text and 30 for the
		// reward.
		LinearLayout.LayoutParams paramsForDayTV = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsForDayTV.weight = 70.0f;

		LinearLayout.LayoutParams paramsForMojTV = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsForMojTV.weight = 30.0f;

		rowLayout.addView(dayTV, paramsForDayTV);
		rowLayout.addView(mojsTv , paramsForMojTV);

		View lineView = new View(getActivity());
		lineView.setBackgroundResource(R.color.gray_b);

		// The divider spans the full width at a fixed 2 px height.
		LinearLayout.LayoutParams paramForLineView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
		daysOffersLayout.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		daysOffersLayout.addView(lineView, paramForLineView);
	}
}
