/*
 * Shows an about screen with rate and share actions, and on every resume fetches about text from
 * the server to show with the installed version name. onCreateView only finds views and wires the
 * two click listeners. onResume calls loadVersionInfo, whose response callback fills versionText
 * and hides the progress indicator that loadVersionInfo showed. The host must be a
 * MainFragmentActivity, because action bar height, progress and view toggling are all reached
 * through that cast.
 */
package com.draviria.recharge;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.Logger2;
import com.draviria.recharge.utils.ResponseParser;
import com.draviria.recharge.utils.TextStyler;
import com.draviria.recharge.utils.UserSession;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AboutFragment extends DestroyAwareFragment {
	
	private View rootView;
	private UserSession session;
	private TextView versionText;
	private LinearLayout rateLayout, shareLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The session is created here and read later by loadVersionInfo; onResume runs after
		// onCreateView, so the field is set by then.
		session = new UserSession(getActivity());
		rootView = inflater.inflate(R.layout.about_us, null);
		versionText = (TextView) rootView.findViewById(R.id.tvAbout);
		rateLayout = (LinearLayout) rootView.findViewById(R.id.about_rate);
		shareLayout = (LinearLayout) rootView.findViewById(R.id.about_share);
		TextView rateText = (TextView) rootView.findViewById(R.id.tvRate);
		TextView shareText = (TextView) rootView.findViewById(R.id.tvShare);
		TextStyler.applyStyle(rateText, getActivity());
		TextStyler.applyStyle(shareText, getActivity());
		int actionBarHeight = ((MainFragmentActivity) getActivity()).getActionBarHeight();
		// Bottom padding is half the action bar height; for example, a 112 px bar gives 56 px.
		rootView.findViewById(R.id.parentLL).setPadding(0, 0, 0, actionBarHeight/2);
		rateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = null;
				try{
					uri = Uri.parse("http://app.example/");
					if(Build.MANUFACTURER.equalsIgnoreCase("amazon")){
						uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.draviria.recharge");
					}
					else {
                        uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    }
					Intent launchStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
					// If no installed app can open the chosen link, startActivity throws; the
					// catch only logs the message, so the tap has no visible effect.
					getActivity().startActivity(launchStoreIntent);
				}
				catch(Exception e){
					Logger2.logError(e.getMessage());
				}
			}
		});
		shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				// The shared text embeds the app_name and deeplinking_host string resources, so
				// changing either resource changes what users share.
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getString(R.string.app_name) + ", from http://"+ getString(R.string.deeplinking_host) +". Visit http://app.example/.");
				startActivity(Intent.createChooser(shareIntent, "Share"));
			}
		});
		return rootView;
	}
	
	private void loadVersionInfo() {
		// Called from onResume; the guard returns before progress is shown when the fragment has
		// no activity.
		if (getActivity() == null) {
			return;
		}
		((MainFragmentActivity) getActivity()).showProgress();
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("token", session.getToken()));
		params.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
		new ApiClient().postForm(getActivity(), session.getBaseUrl() + session.getVersionPath(), params, new ResponseHandler() {
			@Override
			public void onResponse(String httpResponse) {
				ResponseParser responseParser = new ResponseParser();
				// The reply can arrive after the user has left; with no activity, parseAbout and
				// the view updates cannot run, so the callback returns.
				if (getActivity() == null) {
					return;
				}
				responseParser.parseAbout(httpResponse, getActivity());
				// Status "2" from the parser shows the expired-session alert and leaves the text
				// unchanged; any other status shows the about text with version details.
				if (responseParser.status.equals("2")) {
					AlertHelper.showSessionExpired(getActivity());
				}
				else {
					try {
						// the two characters before ".json" in the config url
						String configUrl = getString(R.string.config_url);
						// For a config URL ending in "xy.json", indexOf finds the dot and the two
						// characters before it give "xy", so the text reads the about text, a
						// blank line, then for example "Version 3.2 xy".
						int beginIndex = configUrl.indexOf(".json") - 2;
						int endIndex = configUrl.indexOf(".json");
						CharSequence tag = configUrl.subSequence(beginIndex, endIndex);
						versionText.setText(session.getAboutText() + " \n\nVersion " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + " " + tag);
					}
					catch (PackageManager.NameNotFoundException e) {
						// Only a failed package lookup is handled here; the about text is then
						// shown without a version line.
						e.printStackTrace();
						versionText.setText(session.getAboutText());
					}
				}
				((MainFragmentActivity) getActivity()).hideProgress();
			}
		});
	}
	
	/**
	 * Left empty: the only work outliving the views is the request, and its callback checks
	 * getActivity itself.
	 */
	@Override
	public void cleanup() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Loading on every resume refreshes the about text, and shows progress again, each time
		// the user returns to this screen.
		loadVersionInfo();
		((MainFragmentActivity) getActivity()).hideMainViews();
		((MainFragmentActivity) getActivity()).offersHelper.collapse();
		((MainFragmentActivity) getActivity()).offersHelper.hide();
	}
}
