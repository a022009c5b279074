/*
 * Shows the user's referral details and a grid of apps that can share the referral text.
 * onViewCreated binds the views and starts a background query for apps that accept a plain-text
 * ACTION_SEND; the results fill a list shared with the grid adapter. On resume, the fragment
 * either redisplays the referral values stored in UserSession or, until one fetch has succeeded,
 * asks the server for them, saves them to the session and then displays them. The referral link is
 * the session's template with "<ReferralCode>" replaced by the user's code. The link is shown,
 * copied on long press, and sent to the chosen app.
 */
package com.draviria.recharge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.UserSession;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReferralFragment extends DestroyAwareFragment {

	private UserSession userSession;

	private TextView shareMessageView;

	private TextView friendsReferredView;

	private TextView earnedReferralView;

	private TextView inactiveFriendsView;

	private ArrayList<ResolveInfo> shareTargets;
	private TextView referralUrlView;

	private ShareTargetAdapter shareAdapter;
	/**
	 * Static, so it is shared by every instance. onCreateView resets it, so each new view fetches
	 * once, and later resumes of that view reuse the session values.
	 */
	private static boolean loaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.referral_frag, null);

		userSession = new UserSession(getActivity());
		loaded = false;

		LinearLayout contentLayout = (LinearLayout) view
				.findViewById(R.id.parentLL);
		int actionBarHeight = ((MainFragmentActivity) getActivity())
				.getActionBarHeight();
		contentLayout.setPadding(0, 0, 0, actionBarHeight);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Created here, before loadShareTargets runs, because the task adds its result to this
		// list and the adapter holds the same object.
		shareTargets = new ArrayList<ResolveInfo>();
		shareAdapter = new ShareTargetAdapter(shareTargets);
		shareMessageView = (TextView) view.findViewById(R.id.share_message);
		friendsReferredView = (TextView) view.findViewById(R.id.friendsReferred);
		earnedReferralView = (TextView) view.findViewById(R.id.earnedReferral);
		inactiveFriendsView = (TextView) view.findViewById(R.id.inactiveFriends);
		referralUrlView = (TextView) view.findViewById(R.id.referralUrlTV);
		GridView shareGrid = (GridView) view.findViewById(R.id.shareGrid);
		shareGrid.setAdapter(shareAdapter);
		shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (shareTargets != null) {
					// Builds an explicit ACTION_SEND to the tapped app's activity. The text is the
					// referal_msg string, a space, then the template with the code filled in: for
					// template "join <ReferralCode>" and code "AB12", the link part reads "join
					// AB12". Any failure, such as a missing activity, is dropped without notice.
					try {
						ActivityInfo activity = shareTargets.get(position).activityInfo;
						ComponentName name = new ComponentName(
								activity.applicationInfo.packageName,
								activity.name);
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						// NEW_TASK with RESET_TASK_IF_NEEDED starts the target activity in its own
						// task rather than on this app's back stack.
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						shareIntent.setComponent(name);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT,
								getString(R.string.referal_msg)
										+ " "
										+ userSession.getReferralTemplate()
												.replace(
														"<ReferralCode>",
														userSession
																.getReferralCode()));
						startActivity(shareIntent);
					} catch (Exception e) {
					}
				}
			}
		});

		// Long press copies the text the view currently shows, so before any fetch has filled it,
		// that earlier text is what gets copied.
		referralUrlView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Referral Link", referralUrlView.getText().toString());
				clipboard.setPrimaryClip(clip);
				Toast.makeText(getActivity(), getString(R.string.referral_copied), Toast.LENGTH_SHORT).show();
				return true;
			}
		});

		loadShareTargets();
	}

	@Override
	public void onResume() {
		super.onResume();
		// After a successful fetch, the stored values are shown without a network call; otherwise
		// they are fetched. hideMainViews runs either way.
		if (loaded) {
			showReferralInfo();
		} else {
			fetchReferralInfo();
		}
		((MainFragmentActivity) getActivity()).hideMainViews();
	}

	/**
	 * Queries the package manager off the main thread for activities that take a plain-text
	 * ACTION_SEND with default-match priority. On success, the result is appended to shareTargets
	 * and the grid is refreshed.
	 */
	private void loadShareTargets() {
		AsyncTask<Void, Void, ArrayList<ResolveInfo>> task = new AsyncTask<Void, Void, ArrayList<ResolveInfo>>() {
			@Override
			protected ArrayList<ResolveInfo> doInBackground(Void... params) {
				ArrayList<ResolveInfo> resolves = null;
				try {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(
							Intent.EXTRA_TEXT,
							userSession.getReferralTemplate().replace(
									"<ReferralCode>",
									userSession.getReferralCode()));
					// Any exception leaves resolves null, which addTargets treats as no targets.
					resolves = (ArrayList<ResolveInfo>) getActivity()
							.getPackageManager().queryIntentActivities(
							sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
				}catch (Exception e){}
				return resolves;
			}

			@Override
			protected void onPostExecute(ArrayList<ResolveInfo> resolveInfos) {
				addTargets(resolveInfos);
			}

			// Runs from onPostExecute on the main thread, so the list and the adapter change on
			// the UI thread.
			protected void addTargets(ArrayList<ResolveInfo> resolveInfos) {
				super.onPostExecute(resolveInfos);
				if (resolveInfos != null) {
					// addAll appends. Since onViewCreated creates a fresh list, each view holds
					// the results of a single query.
					shareTargets.addAll(resolveInfos);
					shareAdapter.notifyDataSetChanged();
				}
			}
		};
		task.execute();
	}

	@Override
	public void cleanup() {
	}

	/**
	 * Posts the user id, both tokens and the mojo_clone_number string as otherApp to the referral
	 * endpoint. Status "2" shows the session-expired alert and "0" shows the server's message. Any
	 * other status stores six fields in UserSession and displays them.
	 */
	private void fetchReferralInfo() {
		if (getActivity() == null)
			return;
		((MainFragmentActivity) getActivity()).showProgress();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userSession.getUserId()));
		params.add(new BasicNameValuePair("token", userSession.getToken()));
		params.add(new BasicNameValuePair("auth_token", userSession.getAuthToken()));
		params.add(new BasicNameValuePair("otherApp", getString(R.string.mojo_clone_number)));
		new ApiClient().postForm(getActivity(), userSession.getBaseUrl()
				+ userSession.getReferralEndpoint(), params,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						if (getActivity() == null)
							return;
						// A null or blank reply skips parsing with no message; the progress
						// indicator is still hidden.
						JSONObject jsonResponse;
						// "loaded" is set only by a successful reply; after that, resumes stop
						// refetching.
						if (response != null && response.trim().length() >= 1) {
							try {
								jsonResponse = new JSONObject(response);
								// Both status and message are read with getString before
								// branching, so a reply missing either one falls to the catch,
								// even on success.
								String status = jsonResponse.getString("status");
								String message = jsonResponse
										.getString("message");
								if (status.equals("2")) {
									AlertHelper
											.showSessionExpired(getActivity());
								} else {
									if (status.equals("0")) {
										AlertHelper.showMessage(getActivity(),
												message, false);
									} else {
										// Every field is required: a missing key throws part way,
										// leaving the earlier setters applied and loaded still
										// false.
										userSession.setReferralTemplate(jsonResponse.getString("shareLink"));
										userSession.setShareMessage(jsonResponse.getString("shareText"));
										userSession.setFriendsReferred(jsonResponse.getString("friendReferred"));
										userSession.setEarnedReferrals(jsonResponse.getString("earnedReferrals"));
										userSession.setInactiveFriends(jsonResponse.getString("inactiveFriend"));
										userSession.setReferralReward(jsonResponse.getString("referralReward"));
										loaded = true;
										showReferralInfo();
									}
								}
							} catch (Exception e) {
								AlertHelper.showMessage(getActivity(), getString(R.string.something_wrong_msg), false);
							}
						}
						((MainFragmentActivity) getActivity()).hideProgress();
					}
				});
	}

	/**
	 * Reads everything from UserSession rather than from the reply, so it serves both cached and
	 * freshly fetched values. The message and the three counts are rendered as HTML, while the
	 * link is plain text.
	 */
	private void showReferralInfo() {
		shareMessageView.setText(Html.fromHtml(userSession.getShareMessage()));

		friendsReferredView.setText(Html.fromHtml(userSession
				.getFriendsReferred()));

		earnedReferralView.setText(Html.fromHtml(userSession
				.getEarnedReferrals()));

		inactiveFriendsView.setText(Html.fromHtml(userSession
				.getInactiveFriends()));

		referralUrlView.setText(userSession.getReferralTemplate().replace(
				"<ReferralCode>", userSession.getReferralCode()));
	}

	/**
	 * Backs the share grid with the same list object as shareTargets.
	 */
	class ShareTargetAdapter extends BaseAdapter {

		private ArrayList<ResolveInfo> targets;

		@Override
		public Object getItem(int position) {
			return getTarget(position);
		}

		public ShareTargetAdapter(ArrayList<ResolveInfo> targets) {
			this.targets = targets;
		}

		@Override
		public int getCount() {
			return targets.size();
		}

		public ResolveInfo getTarget(int position) {
			return targets.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the click handler uses the position instead.
			return 0;
		}

		/**
		 * Reuses convertView when one is given and takes the holder from its tag. A new cell is a
		 * centred vertical LinearLayout with an icon above a 12sp black label. Icon and label are
		 * loaded from the package manager on every call, including for reused cells.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareTargetHolder holder;
			ResolveInfo info = getTarget(position);
			if (convertView == null) {
				holder = new ShareTargetHolder();
				int padding = (int) getResources()
						.getDimension(
								R.dimen.abc_action_bar_subtitle_bottom_margin_material);
				LinearLayout root = new LinearLayout(getActivity());
				convertView = root;
				root.setOrientation(LinearLayout.VERTICAL);
				root.setGravity(Gravity.CENTER);
				root.setPadding(padding, padding, padding, padding);

				holder.icon = new ImageView(getActivity());
				holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.icon.setAdjustViewBounds(true);
				holder.label = new TextView(getActivity());
				holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				holder.label.setTextColor(Color.BLACK);
				holder.label.setGravity(Gravity.CENTER);

				root.addView(holder.icon, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				root.addView(holder.label, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				convertView.setTag(holder);
			} else {
				holder = (ShareTargetHolder) convertView.getTag();
			}
			holder.icon.setImageDrawable(info.activityInfo.loadIcon(getActivity().getPackageManager()));
			holder.label.setText(info.activityInfo
					.loadLabel(getActivity().getPackageManager()));
			return convertView;
		}

		/**
		 * Stored in the cell's tag, so a recycled cell skips rebuilding its children.
		 */
		class ShareTargetHolder {
			ImageView icon;
			TextView label;
		}
	}
}
