/*
 * Shows and edits the signed-in user's profile settings: name, age, profile picture, password,
 * referral code, secure mode and a payout email, with email, phone, data usage and country shown
 * read-only. The displayed rows are filled from UserSession by refreshViews, which runs on every
 * resume and after several successful server replies. Each submitted edit fills the shared
 * requestParams field and then calls a matching update method that posts it through ApiClient.
 * Reply handlers treat status "2" as an expired session and otherwise show the message, update the
 * session or refetch user details. Photo changes return through onActivityResult and are uploaded
 * from there.
 */
package com.draviria.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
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
import com.draviria.recharge.utils.DeviceUtils;
import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.MessageHelper;
import com.draviria.recharge.utils.ResponseParser;
import com.draviria.recharge.utils.UserSession;
import com.draviria.recharge.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a MainFragmentActivity: onCreateView casts it, and later methods use
 * it for the action bar height, the offers helper and the progress indicator. The fragment is also
 * the click listener for the settings rows.
 */
public class SettingsFragment extends DestroyAwareFragment implements	OnClickListener {
	
	private ImageView userImage;
	private TextView nameView, ageView, emailView, phoneView, dataUsageView, countryView;
	private EditText nameEdit, ageEdit;
	private DisplayImageOptions imageOptions;
	/**
	 * Normally created in onCreateView, but updateReferral's reply handler replaces it with a new
	 * instance; other methods read whichever instance the field holds at that moment.
	 */
	private UserSession session;
	private MainFragmentActivity mainActivity;
	/**
	 * Each caller fills this list immediately before calling its update method, which passes it to
	 * ApiClient.post. A later request assigns a new list to the field rather than changing the old
	 * one, so a list already handed to ApiClient is not altered.
	 */
	private ArrayList<NameValuePair> requestParams;
	private boolean imageChanged;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout_* attributes are not applied here; the
		// fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.setting_fragment, null);

		session = new UserSession(getActivity());
		mainActivity = (MainFragmentActivity)getActivity();
		LinearLayout parentLL = (LinearLayout)view.findViewById(R.id.parentLL);
		// Bottom padding equal to the height the activity reports for its action bar, applied to
		// the outer layout so the lowest rows stay reachable.
		parentLL.setPadding(0, 0, 0, mainActivity.getActionBarHeight());
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Shared by the header image and the photo dialog. The default profile drawable shows
		// while loading and on failure, and results are cached in memory and on disk. EXIF
		// orientation is applied, and each image fades in over 300 ms.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.profile)
		.showImageOnFail(R.drawable.profile)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300)).build();
		nameEdit = (EditText)view.findViewById(R.id.nameET);
		ageEdit = (EditText)view.findViewById(R.id.ageET);
		userImage = (ImageView)view.findViewById(R.id.userIV);
		nameView = (TextView)view.findViewById(R.id.nameTV);
		ageView = (TextView)view.findViewById(R.id.ageTV);
		emailView = (TextView)view.findViewById(R.id.emailTV);
		phoneView = (TextView)view.findViewById(R.id.phoneNumTV);
		dataUsageView = (TextView)view.findViewById(R.id.dataUsageTV);
		countryView = (TextView)view.findViewById(R.id.countryTV);
		
		// Every tappable row routes to this fragment's onClick, which picks its action by view id,
		// so each row needs a distinct id.
		userImage.setOnClickListener(this);
		view.findViewById(R.id.passwordTR).setOnClickListener(this);
		view.findViewById(R.id.nameFL).setOnClickListener(this);
		view.findViewById(R.id.ageTR).setOnClickListener(this);
		view.findViewById(R.id.referrerTV).setOnClickListener(this);
		view.findViewById(R.id.secureModeTR).setOnClickListener(this);
		view.findViewById(R.id.paypalSettingTR).setOnClickListener(this);
		
		// One listener serves both inline editors. Enter saves the field the key came from, then
		// calls hideEditors, which itself saves each editor still visible before swapping it back
		// to its label.
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is acted on. Returning true for Enter stops the EditText from
				// inserting a line break.
				if(event.getAction() == KeyEvent.ACTION_DOWN)
	            {
	                switch (keyCode)
	                {
	                    case KeyEvent.KEYCODE_ENTER:
	                    	switch (v.getId()) {
							case R.id.nameET:
								saveName();
								break;
								
							case R.id.ageET:
								saveAge();
								break;
	                    	}
	                    	hideEditors();
	                        return true;
	                    default:
	                        break;
	                }
	            }
				
				// Keys other than Enter, and all key-up events, fall through to the EditText's
				// normal handling.
				return false;
			}
		};
		
		nameEdit.setOnKeyListener(keyListener);
		ageEdit.setOnKeyListener(keyListener);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Order matters here. The activity is marked initialized and its main views are hidden,
		// then the offers helper is attached to this fragment before reset and refresh. Redrawing
		// from the session last means values changed while away show up on return.
		mainActivity.initialized =true;
		mainActivity.hideMainViews();
		mainActivity.offersHelper.attach(this);
		mainActivity.offersHelper.reset();
		mainActivity.offersHelper.refresh();
		refreshViews();
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.userIV:
			showPhotoDialog();
			break;
			
		case R.id.passwordTR:
				showPasswordDialog();
			break;
			
		// Toggles the name editor. If it was closed, hideEditors first saves and closes an open
		// age editor, and then the label is swapped for the editor. If it was open, hideEditors
		// saves it and swaps it back.
		case R.id.nameFL:
			
			if(nameEdit.getVisibility() == View.GONE) {
				hideEditors();
				MessageHelper.swapViews(nameView, nameEdit);
			} else {
				hideEditors();
			}
			
			break;
			
		// Same toggle as the name row, applied to the age label and editor.
		case R.id.ageTR:

			if(ageEdit.getVisibility() == View.GONE) {
				hideEditors();
				MessageHelper.swapViews(ageView, ageEdit);
			} else {
				hideEditors();
			}
			
			break;
			
		case R.id.referrerTV:
			showReferralDialog();
			break;
			
		case R.id.secureModeTR:
			showSecureModeDialog();
			break;
			
		case R.id.paypalSettingTR:
			showPaypalDialog();
			break;
			
		}

	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request code 10 is the camera capture started in showPictureSourceDialog. The camera
		// writes to the session's camera image path, so the result intent is not read and that
		// same path is uploaded.
		if(requestCode == 10) {
			
			if(resultCode == Activity.RESULT_OK) {
				imageChanged = true;
				String path = session.getCameraImagePath();
				uploadPicture(path);
			} else if(resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(getActivity(),
						getString(R.string.something_wrong_msg),
						Toast.LENGTH_LONG).show();
			}
			
		} else if(requestCode == 11) {
			
		// Request code 11 is the gallery pick. With an OK result but null data, nothing happens
		// and no toast appears.
		if(resultCode == Activity.RESULT_OK) {
			
			if(null != data) {

				imageChanged = true;
				
				Uri selectedImage = data.getData();
	            // Queries the MediaStore DATA column to turn the picked content URI into a file
	            // path, which uploadPicture needs because it takes a path rather than a URI.
	            String[] filePathColumn = { MediaStore.Images.Media.DATA };
	 
	            Cursor cursor = getActivity().getContentResolver().query(selectedImage,
	                    filePathColumn, null, null, null);
	            // A null cursor, no row or no data column leaves the path null, and nothing is
	            // uploaded.
	            String picturePath = null;
	            if (cursor != null) {
	                try {
	                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                    if (cursor.moveToFirst() && columnIndex >= 0)
	                        picturePath = cursor.getString(columnIndex);
	                } finally {
	                    cursor.close();
	                }
	            }
	            
				if (picturePath != null)
					uploadPicture(picturePath);
				else
					Toast.makeText(getActivity(), getString(R.string.something_wrong_msg), Toast.LENGTH_LONG).show();
			}
			
		}
	 
		}
 
    }
	
    /**
     * DestroyAwareFragment hook. It hides the host activity's progress indicator, and skips this
     * when the fragment is no longer attached, since getActivity is then null.
     */
    @Override
    public void cleanup() {
    	if(getActivity()!=null)
    		((MainFragmentActivity)getActivity()).hideProgress();
    }

	/**
	 * Closes whichever inline editor is open, saving its value first, then swapping the label back
	 * and hiding the keyboard. Both editors are checked, so with neither open nothing happens.
	 */
	private void hideEditors() {
		
		if(ageEdit.getVisibility() == View.VISIBLE) {
			saveAge();
			MessageHelper.swapViews(ageEdit, ageView);
			DeviceUtils.hideKeyboard(getActivity());
		}
		
		if(nameEdit.getVisibility() == View.VISIBLE) {
			saveName();
			MessageHelper.swapViews(nameEdit, nameView);
			DeviceUtils.hideKeyboard(getActivity());
		}
		
	}
	
	/**
	 * Empty text shows the compulsory-field toast and sends nothing. Otherwise the trimmed text is
	 * compared with the session's age, and a request is built and posted only when they differ.
	 * For example, with session age "25", the text " 25 " trims to "25" and nothing is sent. The
	 * session age changes only later, when updateAge gets status 1.
	 */
	private void saveAge() {
		
		if (ageEdit.getText().toString().equals("")) {
			Toast.makeText(
					getActivity(),
					getString(R.string.fields_compulsary_msg),
					Toast.LENGTH_LONG).show();
		} else {
			
			String age = ageEdit.getText().toString().trim();
			
			if(!session.getAge().equals(age)) {
				
				requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("userId", session.getUserId()));
				requestParams.add(new BasicNameValuePair("age", age));
				requestParams.add(new BasicNameValuePair("token", session.getToken()));
				requestParams.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
				updateAge(age);
				
			} 
		}
	}
	
	/**
	 * Same rules as saveAge: the trimmed name is compared and sent as userName.
	 */
	private void saveName() {
		
		if (nameEdit.getText().toString().equals("")) {
			Toast.makeText(
					getActivity(),
					getString(R.string.fields_compulsary_msg),
					Toast.LENGTH_LONG).show();
		} else {
			
			String name = nameEdit.getText().toString().trim();
			
			if(!session.getUserName().equals(name)) {
				
				requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("userId", session.getUserId()));
				requestParams.add(new BasicNameValuePair("userName",
						name));
				requestParams.add(new BasicNameValuePair("token", session.getToken()));
				requestParams.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
				updateName(name);
				
			} 
		}
	}
	
	/**
	 * Reuses the custom_alert layout but empties its dialogs container. The container is refilled
	 * with a row holding a label, the session's referral code and a share icon, followed by an
	 * add-referrer button.
	 */
	private void showReferralDialog() {
		
		//Defining and initiating the dialog
		final CustomDialog dialog = new CustomDialog(getActivity(), LayoutParams.WRAP_CONTENT, R.color.white, false);
		View content = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
		LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.content_frame);
		ll.addView(content);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.referral_details));
		LinearLayout dialogs = (LinearLayout)dialog.findViewById(R.id.dialogs);
		dialogs.removeAllViews();
		Button cancel = (Button)dialog.findViewById(R.id.btCancel);
		cancel.setText("   "+getString(R.string.close)+"   ");
		cancel.setEms(5);
		Button change = (Button)dialog.findViewById(R.id.btChange);
		change.setVisibility(View.GONE);
		
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		TextView textView = new TextView(getActivity());
		textView.setText(getString(R.string.referral_code));
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.abc_action_bar_default_padding_material));
		
		int padding = (int) getResources().getDimension(R.dimen.abc_action_bar_subtitle_bottom_margin_material);
		int sidePadding = (int) getResources().getDimension(R.dimen.abc_action_bar_default_padding_material);
		
		TextView referralCodeTV = new TextView(getActivity());
		referralCodeTV.setText(session.getReferralCode());
		referralCodeTV.setPadding(sidePadding, padding, sidePadding, padding);
		referralCodeTV.setTextColor(Color.BLACK);
		referralCodeTV.setBackgroundResource(android.R.drawable.editbox_background_normal);
		referralCodeTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.abc_action_bar_default_padding_material));
		
		ImageView shareImageIV = new ImageView(getActivity());
		shareImageIV.setImageResource(R.drawable.share);
		shareImageIV.setAdjustViewBounds(true);
		shareImageIV.setPadding(padding, padding, padding, padding);
		shareImageIV.setBackgroundResource(R.drawable.selector_transparent_grey);
		shareImageIV.setOnClickListener(this);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(padding, 0, 0, 0);
		
		linearLayout.addView(textView, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		linearLayout.addView(referralCodeTV,
				new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
		linearLayout.addView(shareImageIV, params);
		
		TextView addButton = new TextView(getActivity());
		// The add button takes the referrerTV id so the dialog's own listener below can tell it
		// apart from btCancel.
		addButton.setId(R.id.referrerTV);
		addButton.setText(R.string.add_referer);
		addButton.setTextColor(Color.WHITE);
		addButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.abc_action_bar_default_padding_material));
		addButton.setBackgroundResource(R.drawable.setting_bg);
		addButton.setEms(7);
		addButton.setGravity(Gravity.CENTER);
		addButton.setPadding(padding, padding, padding, padding);
		
		params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.setMargins(0, sidePadding, 0, 0);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		dialogs.addView(linearLayout, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dialogs.addView(addButton, params);
		
		// Listeners are attached after show(). This works because the views already exist and no
		// click can arrive before this method returns on the UI thread.
		dialog.show();
		
		//Clicks
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				switch (v.getId()) {
				case R.id.btCancel:
					dialog.dismiss();
					break;
					
				case R.id.referrerTV:
					showAddReferralDialog();
					dialog.dismiss();
					break;
				}
				
			}
		};
		
		cancel.setOnClickListener(listener);
		
		// Once the session records a referrer, the button is relabelled and greyed and gets no
		// listener. From this dialog, a referrer can therefore be added only while none is
		// recorded.
		if(session.isReferrerAdded()) {
			addButton.setText(getString(R.string.referer_added));
			addButton.setBackgroundColor(Color.DKGRAY);
		} else {
			addButton.setOnClickListener(listener);
		}
		
	}
	
	/**
	 * Reuses custom_alert's password fields. The new-password pair is hidden, and the old-password
	 * pair is relabelled as the referral code entry with the phone input type.
	 */
	private void showAddReferralDialog() {

		// Defining and initiating the dialog
		final CustomDialog dialog = new CustomDialog(getActivity(), LayoutParams.WRAP_CONTENT, R.color.white, false);
		View content = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.content_frame);
		ll.addView(content);
		dialog.setTitle(getString(R.string.add_referer));
		dialog.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
		dialog.findViewById(R.id.etnewPass).setVisibility(View.GONE);
		((TextView) dialog.findViewById(R.id.tvoldpass)).setText(getString(R.string.enter_referer_code));
		final EditText referralEdit = (EditText) dialog.findViewById(R.id.etoldPass);
		referralEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		referralEdit.setText("");
		final Button addButton = (Button) dialog.findViewById(R.id.btChange);
		addButton.setText(getString(R.string.add));
		Button cancelButton = (Button) dialog.findViewById(R.id.btCancel);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button is disabled while the tap is handled, so a second tap cannot submit
				// twice. It is re-enabled only on the empty-field path; the other path dismisses
				// the dialog.
				addButton.setEnabled(false);
				if (referralEdit.getText().toString().equals("")) {
					Toast.makeText(
							getActivity(),
							getString(R.string.fields_compulsary_msg),
							Toast.LENGTH_LONG).show();
					addButton.setEnabled(true);
				} else {
					requestParams = new ArrayList<NameValuePair>();
					requestParams.add(new BasicNameValuePair("userId", session
							.getUserId()));
					requestParams.add(new BasicNameValuePair("referral",
							referralEdit.getText().toString()));
					requestParams.add(new BasicNameValuePair("token", session
							.getToken()));
					requestParams.add(new BasicNameValuePair("auth_token", session
							.getAuthToken()));
					updateReferral();
					// The dialog closes right after the request is posted, without waiting for the
					// reply. The outcome is reported later by updateReferral's toast.
					dialog.dismiss();
				}

			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		
		dialog.show();

	}
	
	/**
	 * Reuses the password_change layout. The first field holds the payout email, prefilled from
	 * the session, and the second takes a password that is shown only while secure mode is on.
	 */
	private void showPaypalDialog() {

		// Defining and initiating the dialog
		final CustomDialog dialog = new CustomDialog(getActivity(), LayoutParams.WRAP_CONTENT, R.color.white, false);
		View content = getActivity().getLayoutInflater().inflate(R.layout.password_change, null);
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.content_frame);
		ll.addView(content);
		dialog.setTitle(getString(R.string.paypal_details));
		final EditText emailEdit = (EditText) dialog.findViewById(R.id.etoldPass);
		final EditText passwordEdit = (EditText) dialog.findViewById(R.id.etnewPass);
		final TextView passwordLabel = (TextView) dialog.findViewById(R.id.tvnewpass);
		((TextView) dialog.findViewById(R.id.tvoldpass)).setText(getString(R.string.paypal_email));
		emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		passwordEdit.setText("");
		emailEdit.setText(session.getPaypalEmail());
		passwordLabel.setText(getString(R.string.mojo_password));
		Button submitButton = (Button) dialog.findViewById(R.id.btChange);
		Button cancelButton = (Button) dialog.findViewById(R.id.btCancel);
		submitButton.setText(getString(R.string.submit));
		
		if(!session.isSecureModeEnabled()) {
			passwordLabel.setVisibility(View.GONE);
			passwordEdit.setVisibility(View.GONE);
		}

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// No local validation is done: whatever both fields hold is sent, including the
				// password field while it is hidden, where it stays empty because it was cleared
				// above.
				requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("user_id", session
						.getUserId()));
				requestParams.add(new BasicNameValuePair("paypalEmail", 
						emailEdit.getText().toString()));
				requestParams.add(new BasicNameValuePair("password", 
						passwordEdit.getText().toString()));
				requestParams.add(new BasicNameValuePair("token", session
						.getToken()));
				requestParams.add(new BasicNameValuePair("auth_token", session
						.getAuthToken()));
				// The email is also passed separately so updatePaypal can store it in the session,
				// which happens only when the server replies with status 1.
				String paypalEmail = emailEdit.getText().toString();
				updatePaypal(paypalEmail);
				dialog.dismiss();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		
		dialog.show();

	}
	
	private void showPasswordDialog() {
		
		//Defining and initiating the dialog
		final CustomDialog dialog = new CustomDialog(getActivity(), LayoutParams.WRAP_CONTENT, R.color.white, false);
		View content = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
		LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.content_frame);
		ll.addView(content);
		dialog.setTitle(getString(R.string.change_password));
		final EditText oldPassEdit = (EditText)dialog.findViewById(R.id.etoldPass);
		final EditText newPassEdit = (EditText)dialog.findViewById(R.id.etnewPass);
		Button changeButton = (Button)dialog.findViewById(R.id.btChange);
		Button cancelButton = (Button)dialog.findViewById(R.id.btCancel);
		final TextView forgotView = (TextView)dialog.findViewById(R.id.tvForgotPwd);
 
		// The old-password field and the forgot-password link appear only when the session says a
		// password exists. An account without one sets its first password using the new field
		// alone.
		if(session.hasPassword()) {
			dialog.findViewById(R.id.tvoldpass).setVisibility(View.VISIBLE);
			oldPassEdit.setVisibility(View.VISIBLE);
			forgotView.setVisibility(View.VISIBLE);
		} else {
			dialog.findViewById(R.id.tvoldpass).setVisibility(View.GONE);
			oldPassEdit.setVisibility(View.GONE);
			forgotView.setVisibility(View.GONE);
		}
		
		//Click Listener
		forgotView.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The change dialog closes before the reset confirmation opens, so the two are
				// never shown together.
				dialog.dismiss();
				
				final ArrayList<Object> content = AlertHelper.showHtmlDialog(getActivity(), getString(R.string.reset_password));
				final Button ok = (Button)content.get(1);
				final Button cancel = (Button)content.get(2);
				// This local dialog shadows the outer one. The handlers below therefore dismiss
				// the confirmation, not the change dialog that was already closed.
				final Dialog dialog = (Dialog)content.get(0);
				cancel.setVisibility(View.VISIBLE);
				cancel.setText(getString(R.string.cancel));
				
				ok.setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
						// The reset email comes from the "Login" shared preferences rather than
						// from UserSession.
						String email = getActivity().getSharedPreferences("Login",
								Context.MODE_PRIVATE).getString("email", "");
						requestParams = new ArrayList<NameValuePair>();
						requestParams.add(new BasicNameValuePair("email", email));
						requestParams.add(new BasicNameValuePair("token", session
								.getToken()));
						requestParams.add(new BasicNameValuePair("auth_token", session
								.getAuthToken()));
						requestPasswordReset();
						
					}
				});
				
				cancel.setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
			}
		});
		
		changeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The request is refused only when both fields are empty; a single filled field is
				// enough to send it.
				if (oldPassEdit.getText().toString().equals("") && newPassEdit.getText().toString().equals("")) {
					Toast.makeText(getActivity(),
							getString(R.string.fields_compulsary_msg),
							Toast.LENGTH_LONG).show();
				} else {
					requestParams = new ArrayList<NameValuePair>();
					requestParams.add(new BasicNameValuePair("userId", session
							.getUserId()));
					requestParams.add(new BasicNameValuePair("oPass", oldPassEdit
							.getText().toString()));
					requestParams.add(new BasicNameValuePair("newPass",
							newPassEdit.getText().toString()));
					requestParams.add(new BasicNameValuePair("token", session
							.getToken()));
					requestParams.add(new BasicNameValuePair("auth_token", session
							.getAuthToken()));
					updatePassword();
					// Dismissed immediately after posting. The result arrives later as a toast
					// from updatePassword.
					dialog.dismiss();
				}
				
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		dialog.show();
		
	}
	
	/**
	 * Shows the current profile image at a larger size, using the same loader options as the
	 * header. The dialogs container is hidden, leaving only the image and the cancel/change
	 * buttons.
	 */
	private void showPhotoDialog() {
		
		//Defining and initiating the dialog
		final CustomDialog dialog = new CustomDialog(getActivity(), LayoutParams.WRAP_CONTENT, R.color.white, false);
		View content = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
		LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.content_frame);
		ll.addView(content);
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.display_image));
		LinearLayout dialogs = (LinearLayout)dialog.findViewById(R.id.dialogs);
		dialogs.setVisibility(View.GONE);
		ImageView imageView = (ImageView)dialog.findViewById(R.id.userDPIV);
		Button cancelButton = (Button)dialog.findViewById(R.id.btCancel);
		cancelButton.setText("   "+getString(R.string.cancel)+"   ");
		cancelButton.setEms(5);
		Button changeButton = (Button)dialog.findViewById(R.id.btChange);
		changeButton.setText("   "+getString(R.string.change)+"   ");
		changeButton.setEms(5);
		
		imageView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(session.getProfileImageUrl(), imageView, imageOptions);
		
		dialog.show();
		
		//Clicks
		OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.btCancel:
					dialog.dismiss();
					break;

				// Closes this dialog before opening the source picker, so only one dialog is on
				// screen.
				case R.id.btChange:
					dialog.dismiss();
					showPictureSourceDialog();
					break;
				}
				
			}
		};
		
		cancelButton.setOnClickListener(listener);
		changeButton.setOnClickListener(listener);
		
	}
	
	/**
	 * Hides every text field and the normal buttons of custom_alert, leaving only the camera and
	 * gallery buttons, which start hidden in the layout.
	 */
	private void showPictureSourceDialog() {

		// Defining and initiating the dialog
		final CustomDialog dialog = new CustomDialog(getActivity(), LayoutParams.WRAP_CONTENT, R.color.white, false);
		View content = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.content_frame);
		ll.addView(content);
		dialog.setTitle(getString(R.string.update_picture));

		dialog.findViewById(R.id.etoldPass).setVisibility(View.GONE);
		dialog.findViewById(R.id.etnewPass).setVisibility(View.GONE);
		dialog.findViewById(R.id.tvoldpass).setVisibility(View.GONE);
		dialog.findViewById(R.id.tvnewpass).setVisibility(View.GONE);
		dialog.findViewById(R.id.btChange).setVisibility(View.GONE);
		dialog.findViewById(R.id.btCancel).setVisibility(View.GONE);

		dialog.show();

		Button camButton = (Button) dialog.findViewById(R.id.btCam);
		Button galButton = (Button) dialog.findViewById(R.id.btGal);
		camButton.setVisibility(View.VISIBLE);
		galButton.setVisibility(View.VISIBLE);

		// Clicks
		camButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The camera app is told to write to the session's camera image path.
				// onActivityResult reads that same path back for request code 10, so both places
				// must use one session value.
				String path = session.getCameraImagePath();
				File imageFile = new File(path);
		        Uri uri = Uri.fromFile(imageFile);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 10);
				dialog.dismiss();

			}
		});
		
		galButton.setOnClickListener(new OnClickListener() {
			
            @Override
            public void onClick(View v) {
				
				// Opens the system image picker on external media. Its result returns to
				// onActivityResult under request code 11.
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, 11);
                dialog.dismiss();

			}
		});
		
		dialog.show();

	}
	
	private void showSecureModeDialog() {
		
		// The confirmation text depends on the current mode: stop wording while secure mode is on,
		// start wording while it is off. Either way, OK leads to showSecurePasswordDialog.
		String message = null;
		if(session.isSecureModeEnabled()) {
			message = getString(R.string.stop_secure_mode);
		} else {
			message = getString(R.string.start_secure_mode);	
		}
		
		final ArrayList<Object> content = AlertHelper.showHtmlDialog(getActivity(), message);
		final Dialog dialog = (Dialog)content.get(0);
		final Button ok = (Button)content.get(1);
		final Button cancel = (Button)content.get(2);
		
		ok.setVisibility(View.VISIBLE);
		cancel.setVisibility(View.VISIBLE);
		TextView dialogTitle = (TextView)dialog.findViewById(R.id.dialogTitle);
		dialogTitle.setText(getString(R.string.secure_mode));
		ok.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				dialog.dismiss();
				showSecurePasswordDialog();
				
			}
		});
		
		cancel.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});

	}
	
	/**
	 * Builds the password-entry dialog but does not show it; a confirmation dialog appears first.
	 * On OK, an account that has a password and has secure mode off posts an empty password
	 * straight away. Every other case then shows the entry dialog.
	 */
	private void showSecurePasswordDialog() {
		
		// Defining and initiating the dialog
		final CustomDialog dialog = new CustomDialog(getActivity(), LayoutParams.WRAP_CONTENT, R.color.white, false);
		View content = getActivity().getLayoutInflater().inflate(R.layout.custom_alert, null);
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.content_frame);
		ll.addView(content);
		
		dialog.setTitle(getString(R.string.secure_application));
		dialog.findViewById(R.id.tvoldpass).setVisibility(View.GONE);
		dialog.findViewById(R.id.etoldPass).setVisibility(View.GONE);
		final EditText newPassEdit = (EditText) dialog.findViewById(R.id.etnewPass);
		((TextView) dialog.findViewById(R.id.tvnewpass)).setText(getString(R.string.enter_password));
		Button setButton = (Button) dialog.findViewById(R.id.btChange);
		Button cancelButton = (Button) dialog.findViewById(R.id.btCancel);
		
		setButton.setText(getString(R.string.set));
		setButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// An empty password is refused with a toast and the dialog stays open. The
				// activity null check guards the toast in case the fragment was detached while the
				// dialog was up.
				if (newPassEdit.getText().toString().equals("")) {
					if(getActivity()!=null)
						Toast.makeText(getActivity(),
							getString(R.string.fields_compulsary_msg),
							Toast.LENGTH_LONG).show();
				} else {
					requestParams = new ArrayList<NameValuePair>();
					requestParams.add(new BasicNameValuePair("userId", session
							.getUserId()));
					requestParams.add(new BasicNameValuePair("password",
							newPassEdit.getText().toString()));
					requestParams.add(new BasicNameValuePair("token", session
							.getToken()));
					requestParams.add(new BasicNameValuePair("auth_token", session
							.getAuthToken()));
					updateSecureMode();
					dialog.dismiss();
				}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		String message = "";
		if(session.isSecureModeEnabled()) {
			message = getString(R.string.remove_password_msg);
		} else {
			message = getString(R.string.secure_password_msg);
		}
		
		// AlertHelper.showHtmlDialog returns its parts in a list: the dialog at index 0, OK at 1
		// and cancel at 2. The casts below depend on that order.
		final ArrayList<Object> contents = AlertHelper.showHtmlDialog(getActivity(), message);
		final Dialog confirmDialog = (Dialog)contents.get(0);
		final Button ok = (Button)contents.get(1);
		final Button cancel = (Button)contents.get(2);
		cancel.setVisibility(View.VISIBLE);
		cancel.setText(getString(R.string.cancel));
		ok.setText(getString(R.string.ok));
		
		ok.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				confirmDialog.dismiss();
				if(session.hasPassword() && !session.isSecureModeEnabled()) {
					
					requestParams = new ArrayList<NameValuePair>();
					requestParams.add(new BasicNameValuePair("userId", session
							.getUserId()));
					requestParams.add(new BasicNameValuePair("password",""));
					requestParams.add(new BasicNameValuePair("token", session
							.getToken()));
					requestParams.add(new BasicNameValuePair("auth_token", session
							.getAuthToken()));
					updateSecureMode();
					
				} else {
					dialog.show();
				}
			}
		});
		
		cancel.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();				
			}
		});
	}

	/**
	 * Posts the user id and tokens to the user-details endpoint with the progress indicator on.
	 * parseUserDetails receives the activity, and the fragment then redraws from the session. Both
	 * updatePassword and updateSecureMode call this afterwards so flags such as hasPassword and
	 * secure mode are reloaded.
	 */
	private void fetchUserDetails() {

		requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("userId", session
				.getUserId()));
		requestParams.add(new BasicNameValuePair("token", session
				.getToken()));
		requestParams.add(new BasicNameValuePair("auth_token", session
				.getAuthToken()));
		mainActivity.showProgress();
		new ApiClient().post(getActivity(), session.getBaseUrl()
				+ session.getUserDetailsUrl(), requestParams,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						
						if (response != null) {
							
							ResponseParser parser = new ResponseParser();

							// Parsing and redrawing are skipped when the fragment is detached,
							// because the parser needs a context and the views may be gone.
							if (getActivity() != null) {
								parser.parseUserDetails(response, getActivity());
								mainActivity.hideProgress();
								
								if (parser.status.equals("2")) {
									AlertHelper.showSessionExpired(getActivity());
								} else {
									refreshViews();									
								}
								
							}

						} else {

							try {
								AlertHelper.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
	}
	
	/**
	 * The reply is read straight from JSON in the order message, referral flag, status. If any
	 * getString fails, the later values are not set and status stays empty, which takes the toast
	 * branch. For example, a reply with no "message" key leaves status "" and the referrer flag
	 * unchanged.
	 */
	private void updateReferral() {

		new ApiClient().post(getActivity(), session.getBaseUrl()
				+ session.getUpdateProfileUrl(), requestParams,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						
						if (response != null) {

							session = new UserSession(getActivity());
							String status = "";
							
							try {
								JSONObject jsonObject = new JSONObject(response);
								session.setMessage(jsonObject.getString("message"));
								// optString yields an empty string for a missing key, so only an
								// explicit "1" marks the referrer as added.
								session.setReferrerAdded(jsonObject.optString(
										"referal_updated").equals("1"));
								status = jsonObject.getString("status");
							} catch (Exception e) {
							}

							if(status.equals("2")) {
								AlertHelper.showSessionExpired(getActivity());
							} else {
								if(getActivity()!=null)
								Toast.makeText(getActivity(), session.getMessage(),
										Toast.LENGTH_LONG).show();							}

						} else {

							try {
								AlertHelper.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
	}
	
	/**
	 * When the reply does not parse, jsonObject stays empty and optString gives an empty status
	 * and message. That takes the non-expired branch, leaves the age unchanged and toasts the
	 * empty message. Status "1" stores the age and redraws; any other status except "2" only
	 * toasts.
	 */
	private void updateAge(final String age) {

		new ApiClient().post(getActivity(), session.getBaseUrl()
				+ session.getUpdateProfileUrl(), requestParams,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						
						if (response != null) {
							
							JSONObject jsonObject = new JSONObject();
							
							try {
								jsonObject = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String status = jsonObject.optString("status");
							session.setMessage(jsonObject.optString("message"));

							if (status.equals("2")) {
								AlertHelper.showSessionExpired(getActivity());
							} else {	
								if (status.equals("1")) {
									session.setAge(age);
									refreshViews();
								}
								if(getActivity()!=null)
								Toast.makeText(getActivity(), session.getMessage(),
										Toast.LENGTH_LONG).show();
							}

						} else {

							try {
								AlertHelper.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
	}
	
	/**
	 * Same reply handling as updateAge, with the name stored under status "1". Because the session
	 * changes only here, saveName keeps resending while the server has not confirmed the new name.
	 */
	private void updateName(final String name) {

		new ApiClient().post(getActivity(), session.getBaseUrl()
				+ session.getUpdateProfileUrl(), requestParams,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						
						if (response != null) {
							
							JSONObject jsonObject = new JSONObject();
							
							try {
								jsonObject = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String status = jsonObject.optString("status");
							session.setMessage(jsonObject.optString("message"));

							if (status.equals("2")) {
								AlertHelper.showSessionExpired(getActivity());
							} else {	
								if (status.equals("1")) {
									session.setUserName(name);
									refreshViews();
								}
								if(getActivity()!=null)
								Toast.makeText(getActivity(), session.getMessage(),
										Toast.LENGTH_LONG).show();
							}

						} else {

							try {
								AlertHelper.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	private void updatePaypal(final String paypalEmail) {
		
		// The progress indicator is shown before posting and hidden at the end of the handler on
		// both the null and non-null paths.
		mainActivity.showProgress();

		new ApiClient().post(getActivity(), session.getBaseUrl()
				+ session.getPaypalUrl(), requestParams,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {

						if (response == null) {
							try {
								AlertHelper.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							ResponseParser parser = new ResponseParser();
							// parsePaypal receives the activity. The dialog text below is whatever
							// message the session holds after that call.
							parser.parsePaypal(response, getActivity());

							if (parser.status.equals("2")) {
								AlertHelper.showSessionExpired(getActivity());
							} else {	
								final ArrayList<Object> content = AlertHelper.showHtmlDialog(getActivity(),session.getMessage());
								final Dialog dialog = (Dialog)content.get(0);
								final Button ok = (Button)content.get(1);

								ok.setOnClickListener( new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								
								// The session keeps the old email unless the status is "1". Any
								// other status except "2" still shows the server's message dialog.
								if (parser.status.equals("1")) {
									session.setPaypalEmail(paypalEmail);
								}		
							}
							
						}
						
						mainActivity.hideProgress();
					}

				});
	}
		
	/**
	 * Posts to the change-password endpoint without a progress indicator of its own. On any status
	 * but "2", the session message is toasted and fetchUserDetails reloads the profile, which
	 * shows progress while it runs.
	 */
	private void updatePassword() {

		new ApiClient().post(getActivity(), session.getBaseUrl()
				+ session.getChangePasswordUrl(), requestParams,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {

						if (response == null) {
							try {
								AlertHelper.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							ResponseParser parser = new ResponseParser();

							if (getActivity() != null) {
								parser.parseStatus(response, getActivity());

								if (parser.status.equals("2")) {
									AlertHelper.showSessionExpired(getActivity());
								} else {
									if(getActivity()!=null)
									Toast.makeText(getActivity(),
											session.getMessage(),
											Toast.LENGTH_LONG).show();
									fetchUserDetails();
								}
							}
						}
					}
				});
	}
	
	/**
	 * The toast shows the session message after parseForgotPassword runs, so its text depends on
	 * what that parser stored. A null reply shows the no-internet alert instead.
	 */
	private void requestPasswordReset() {

		new ApiClient().post(getActivity(), session.getBaseUrl()
				+ session.getForgotPasswordUrl(), requestParams,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {

						ResponseParser parser = new ResponseParser();

						if (response == null) {
							try {
								AlertHelper.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							parser.parseForgotPassword(response, getActivity());
							if(getActivity()!=null)
							Toast.makeText(getActivity(),
									session.getMessage(),
									Toast.LENGTH_LONG).show();
						}

					}
				});
	}
	
	/**
	 * Sends only the local file path to ApiClient.uploadImage. Status "0" shows the session
	 * message, status "2" the session-expired alert, and any other status redraws the views so the
	 * header reloads the profile image URL from the session. The progress indicator is hidden on
	 * every reply path.
	 */
	private void uploadPicture(String path) {
		
		mainActivity.showProgress();

		new ApiClient().uploadImage(getActivity(), path,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {

						if (response != null) {

							ResponseParser parser = new ResponseParser();

							if (getActivity() != null) {
								parser.parseStatus(response, getActivity());

								if (parser.status.equals("2")) {
									AlertHelper.showSessionExpired(getActivity());
								} else if(parser.status.equals("0")){
									AlertHelper.showMessage(getActivity(),
											session.getMessage(), false);
								} else {
									refreshViews();
								}
							}

						} else {

							try {
								AlertHelper.showMessage(getActivity(), "Upload was unsuccessful. Please try again.", true);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						mainActivity.hideProgress();

					}});
	}
	
	/**
	 * Parses the reply like updateAge: an unparsable reply gives an empty status and message. On
	 * any status but "2", the message is toasted and fetchUserDetails reloads the session, so the
	 * secure-mode and password flags used by the dialogs are refreshed.
	 */
	private void updateSecureMode() {
		
		mainActivity.showProgress();

		new ApiClient().post(getActivity(), session.getBaseUrl()
				+ session.getSecureModeUrl(), requestParams,
				new ResponseHandler() {

					@Override
					public void onResponse(String response) {
						
						if (response != null) {
							
							JSONObject jsonObject = new JSONObject();
							
							try {
								jsonObject = new JSONObject(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							String status = jsonObject.optString("status");
							session.setMessage(jsonObject.optString("message"));

							if (status.equals("2")) {
								AlertHelper.showSessionExpired(getActivity());
							} else {	
								if(getActivity()!=null)
								Toast.makeText(getActivity(), session.getMessage(),
										Toast.LENGTH_LONG).show();
								fetchUserDetails();
							}

						} else {

							try {
								AlertHelper.showNoInternet(getActivity());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						mainActivity.hideProgress();
					}
				});
	}
	
	/**
	 * Writes each session value to both the label and its editor, so an editor opened next starts
	 * from the stored value rather than from stale text.
	 */
	private void refreshViews() {
		nameView.setText(session.getUserName());
		nameEdit.setText(session.getUserName());
		ageView.setText(session.getAge());
		ageEdit.setText(session.getAge());
		dataUsageView.setText(session.getDataUsage());
		emailView.setText(session.getEmail());
		phoneView.setText(session.getMobileNumber());
		ImageLoader.getInstance().displayImage(session.getProfileImageUrl(), userImage, imageOptions);
		// A Locale with an empty language and the session's country code gives the country name in
		// the device's default language; for example, "IN" gives "India" on an English device. An
		// empty name falls back to the raw code.
		String country = new Locale("", session.getCountryCode()).getDisplayCountry()
				.trim();
		country = country.equals("")?session.getCountryCode():country;
		countryView.setText(country);
	}
	
}
