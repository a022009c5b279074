/*
 * Drives the navigation drawer's content: menu rows, a profile header, a logout button and a
 * coupon field. The host activity must be a `MainFragmentActivity`, since row clicks, coupon
 * progress and `cleanup` cast to it. The host calls `setupDrawer` with the drawer view id and
 * layout; until then `toggleDrawer` does nothing. A row click moves the highlight and `navigateTo`
 * opens the matching fragment or payout dialog. Each time the drawer opens, the header is
 * refreshed from `UserSession`.
 */
package com.draviria.recharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.DeviceUtils;
import com.draviria.recharge.utils.TextStyler;
import com.draviria.recharge.utils.UserSession;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MenuFragment extends DestroyAwareFragment implements OnClickListener {

	private TextView taskRow, payoutRow, historyRow, supportRow, aboutRow;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private View drawerView;
	private DisplayImageOptions imageOptions;
	private EditText couponField;
	/**
	 * Created in onCreateView and read later by the drawer-open refresh and the coupon request.
	 */
	UserSession appPrefs;
	private ImageView profileImage;
	private TextView emailText, nameText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.list, null);
		appPrefs = new UserSession(getActivity());
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		profileImage = (ImageView) view.findViewById(R.id.ivProfile);
		// The same placeholder shows while loading and on failure. Images are cached in memory and
		// on disk, EXIF orientation is applied, and each image fades in over 300 ms.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.profile_pic).showImageOnFail(R.drawable.profile_pic).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		TextView text = (TextView) view.findViewById(R.id.copyright);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/"));
				startActivity(browserIntent);
			}
		});
		taskRow = (TextView) view.findViewById(R.id.row_task);
		payoutRow = (TextView) view.findViewById(R.id.row_payout);
		historyRow = (TextView) view.findViewById(R.id.row_history);
		supportRow = (TextView) view.findViewById(R.id.row_support);
		aboutRow = (TextView) view.findViewById(R.id.row_about);
		emailText = (TextView) view.findViewById(R.id.emailId);
		nameText = (TextView) view.findViewById(R.id.nameTV);
		RelativeLayout profileRL = (RelativeLayout) view.findViewById(R.id.userDetailsRL);
		profileRL.setOnClickListener(profileClickListener);
		ImageView logout = (ImageView) view.findViewById(R.id.logoutIV);
		logout.setOnClickListener(logoutListener);
		// The task row starts highlighted when the view is first built.
		taskRow.setSelected(true);
		taskRow.setOnClickListener(this);
		payoutRow.setOnClickListener(this);
		historyRow.setOnClickListener(this);
		supportRow.setOnClickListener(this);
		aboutRow.setOnClickListener(this);
		TextStyler.styleMenuText(taskRow, getActivity());
		TextStyler.styleMenuText(payoutRow, getActivity());
		TextStyler.styleMenuText(historyRow, getActivity());
		TextStyler.styleMenuText(supportRow, getActivity());
		TextStyler.styleMenuText(aboutRow, getActivity());
		couponField = (EditText) view.findViewById(R.id.couponET);
		TextView enterBtn = (TextView) view.findViewById(R.id.couponEnter);
		TextStyler.styleMenuText(enterBtn, getActivity());
		TextStyler.styleMenuText(couponField, getActivity());
		TextStyler.styleFooterText((TextView) view.findViewById(R.id.copyright), getActivity());
		enterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty field is rejected; a field of spaces still sends a
				// request.
				if (!couponField.getText().toString().equals("")) {
					applyCoupon();
				} else {
					Toast.makeText(getActivity(), getString(R.string.no_coupon_msg), Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * Does nothing when the fragment is not attached. It stores the drawer view and layout, so
	 * toggleDrawer and isDrawerOpen only work once this has run.
	 */
	public void setupDrawer(int id, DrawerLayout layout) {
		if (getActivity() != null) {
			drawerView = getActivity().findViewById(id);
			drawerLayout = layout;
			drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
			drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, R.string.app_name, R.string.app_name) {
				@Override
				public void onDrawerClosed(View v) {
					super.onDrawerClosed(v);

					// isAdded guards against drawer callbacks that arrive after the fragment is
					// detached, when getActivity() would be null.
					if (isAdded()) {
						getActivity().supportInvalidateOptionsMenu();
						DeviceUtils.hideKeyboard(getActivity());
					}
				}

				@Override
				public void onDrawerOpened(View view) {
					super.onDrawerOpened(view);

					if (isAdded()) {
						getActivity().supportInvalidateOptionsMenu();
						DeviceUtils.hideKeyboard(getActivity());
						if (profileImage != null) {
							// A null or blank URL falls back to the default picture. For example,
							// "  " trims to length 0, so the placeholder is set instead of
							// loading.
							if (appPrefs.getProfileImageUrl() != null && appPrefs.getProfileImageUrl().trim().length() > 0 && !appPrefs.getProfileImageUrl().equals("")) {
								ImageLoader.getInstance().displayImage(appPrefs.getProfileImageUrl(), profileImage, imageOptions);
							} else
								profileImage.setImageResource(R.drawable.profile_pic);
						}
						emailText.setText(appPrefs.getEmail());
						nameText.setText(appPrefs.getUserName());
					}
				}
			};
			// Posted so syncState runs on a later pass of the UI thread, after the current setup
			// work, rather than inside this call.
			drawerLayout.post(new Runnable() {
				@Override
				public void run() {
					drawerToggle.syncState();
				}
			});
			// Installs the toggle as the drawer's listener, replacing any listener set earlier.
			drawerLayout.setDrawerListener(drawerToggle);
		}
	}

	public void toggleDrawer() {
		if (drawerLayout != null && drawerView != null) {
			if (isDrawerOpen()) {
				drawerLayout.closeDrawer(drawerView);
			} else {
				drawerLayout.openDrawer(drawerView);
			}
		}
	}

	public boolean isDrawerOpen() {
		return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
	}

	@Override
	public void onClick(View v) {
		// All five rows are cleared before the tapped one is marked, so only one stays
		// highlighted.
		clearSelection();
		v.setSelected(true);
		navigateTo(v.getId());
	}

	/**
	 * Ids that match no row are ignored, and nothing happens without an attached activity. The
	 * task row opens a FrontPageFragment with index 0. The payout row flips the drawer, closing it
	 * when it is open, and then shows the recharge dialog if the balance meets the minimum,
	 * otherwise the wallet dialog.
	 */
	public void navigateTo(int id) {
		if (getActivity() != null) {

			switch (id) {
			case R.id.row_task:
				FrontPageFragment front = new FrontPageFragment();
				front.selectedIndex = 0;
				((MainFragmentActivity) getActivity()).openFragment(front, true);
				break;
			case R.id.row_payout:
				toggleDrawer();
				MainFragmentActivity mainActivity = (MainFragmentActivity) getActivity();
				// The payout controller is created lazily and kept on the activity, so later
				// payout taps reuse it.
				if (mainActivity.rechargeHelper == null)
					mainActivity.rechargeHelper = new PayoutController();
				if (mainActivity.hasMinimumBalance())
					mainActivity.rechargeHelper.showRechargeDialog(mainActivity, null);
				else
					mainActivity.rechargeHelper.showWalletDialog(mainActivity, false);
				break;
			case R.id.row_history:
				((MainFragmentActivity) getActivity()).openFragment(new HistoryFragment(), true);
				break;
			case R.id.row_support:
				((MainFragmentActivity) getActivity()).openFragment(new HelpFragment(), true);
				break;
			case R.id.row_about:
				((MainFragmentActivity) getActivity()).openFragment(new AboutFragment(), true);
				break;
			default:
				break;
			}
		}
	}

	private void clearSelection() {
		if (getActivity() != null) {
			taskRow.setSelected(false);
			payoutRow.setSelected(false);
			historyRow.setSelected(false);
			supportRow.setSelected(false);
			aboutRow.setSelected(false);
		}

	}

	/**
	 * Shows the host's progress indicator and posts the user id, coupon code and both tokens. A
	 * trimmed status of "2" shows the session-expired alert. Otherwise a non-empty server message
	 * is toasted, while unparsable JSON or a null response shows the no-internet alert. For
	 * example, {"status":" 2 "} counts as expired.
	 */
	private void applyCoupon() {
		((MainFragmentActivity) getActivity()).showProgress();
		String code = couponField.getText().toString();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", appPrefs.getUserId()));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("token", appPrefs.getToken()));
		params.add(new BasicNameValuePair("auth_token", appPrefs.getAuthToken()));
		new ApiClient().postForm(getActivity(), appPrefs.getBaseUrl() + appPrefs.getCouponPath(), params, new ResponseHandler() {
			@Override
			public void onResponse(String content) {
				if (getActivity() != null) {
					if (content != null) {
						String message = "";
						JSONObject result = null;
						try {
							result = new JSONObject(content);
							String status = result.optString("status");
							message = result.optString("message");
							if (status.trim().equals("2")) {
								AlertHelper.showSessionExpired(getActivity());
							} else {
								if (!message.equals(""))
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
							}

						} catch (Exception e) {
							AlertHelper.showNoInternet(getActivity());

						}

					} else
						AlertHelper.showNoInternet(getActivity());
				}
				// The field is cleared even when the fragment has lost its activity; progress is
				// hidden only when an activity is still attached.
				couponField.setText("");
				if (getActivity() != null)
					((MainFragmentActivity) getActivity()).hideProgress();
			}
		});
	}

	View.OnClickListener logoutListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logout only opens a confirmation dialog here; the actual logout happens elsewhere.
			AlertHelper.showLogoutConfirm(getActivity());

		}
	};

	@Override
	public void cleanup() {
		try {
			((MainFragmentActivity) getActivity()).hideProgress();
		} catch (Exception e) {

		}

	}
	View.OnClickListener profileClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opening settings clears the row highlight, so no menu row appears selected.
			SettingsFragment settingsFragment = new SettingsFragment();
			((MainFragmentActivity) getActivity()).openFragment(settingsFragment, true);
			clearSelection();
		}
	};

}
