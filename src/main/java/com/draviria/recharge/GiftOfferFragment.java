/*
 * Shows one gift offer, with its first item's HTML description and an optional image, and opens a
 * payout dialog when the image is tapped. The dialog borrows the settings_dialog layout: three of
 * its rows are hidden, two are relabelled as a free option and a half-off option, and the heading
 * and image are filled from the offer. Choosing an option writes the pending action and the chosen
 * OfferItem into settings, then asks LoginGate whether to pay now. Only a 0 result calls
 * settings.payWithGiftCard. These writes land on the PayoutController given in settings, not on
 * this fragment.
 */
package com.draviria.recharge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.draviria.recharge.utils.LoginGate;
import com.draviria.recharge.utils.OfferItem;
import com.draviria.recharge.utils.UserSession;
import com.draviria.recharge.view.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Shows one gift offer page. The data map must hold "value", a list of OfferItem with at least one
 * entry, and may hold "imgUrl"; whoever creates the page sets data and settings before the view
 * is created, because both are read without null checks.
 */
public class GiftOfferFragment extends Fragment {

	public LinkedHashMap<String, Object> data;

	private ImageView offerImage;
	private TextView descText;
	private String title;

	/**
	 * Supplies the image options and receives the payout choice; see showPayoutOptions.
	 */
	public PayoutController settings;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.gift_pager_row, null);

		offerImage = (ImageView) view.findViewById(R.id.offerIV);
		descText = (TextView) view.findViewById(R.id.descTV);

		// The offer list is read from data at tap time, not when the view is built.
		offerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPayoutOptions((ArrayList<OfferItem>) data.get("value"));
			}
		});

		// Item 0 supplies the description, so an empty list throws here.
		descText.setText(Html.fromHtml(((ArrayList<OfferItem>) data
				.get("value")).get(0).description));

		String imgUrl = (String) data.get("imgUrl");

		// A null or blank imgUrl skips loading, and the ImageView keeps what the layout gives it.
		if (imgUrl != null && imgUrl.trim().length() > 0) {
			ImageLoader.getInstance().displayImage(imgUrl, offerImage,
					settings.imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// Bounds are adjusted only after a bitmap arrives, so the view takes
							// the loaded image's aspect ratio.
							offerImage.setAdjustViewBounds(true);
						}

						// The failure and start callbacks only forward to the base listener.
						@Override
						public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
						}
					});
		}

		return view;
	}

	// popup to show the payout options to user
	private void showPayoutOptions(final ArrayList<OfferItem> offers) {

		final CustomDialog dialog = new CustomDialog(getActivity(),
				(float) ViewGroup.LayoutParams.WRAP_CONTENT, R.color.white, false);
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.settings_dialog, null);
		LinearLayout contentLayout = (LinearLayout) dialog
				.findViewById(R.id.content_frame);
		contentLayout.addView(view);
		dialog.setTitle(getString(R.string.setting));

		// A new dialog is built on each image tap. The password, name and secure-payout rows of
		// the borrowed layout are hidden for this use.
		final TextView passwordOption = (TextView) dialog
				.findViewById(R.id.tvChangePassword);
		passwordOption.setVisibility(View.GONE);
		final TextView nameOption = (TextView) dialog
				.findViewById(R.id.tvChangeName);
		nameOption.setVisibility(View.GONE);
		TextView securePayoutOption = (TextView) dialog
				.findViewById(R.id.tvSecurePayout);
		securePayoutOption.setVisibility(View.GONE);

		((TextView) dialog.findViewById(R.id.dialogTitle))
				.setText(getString(R.string.payout_options));
		final TextView tvHeading = (TextView) dialog
				.findViewById(R.id.textTitle);
		final ImageView dialogIV = (ImageView) dialog
				.findViewById(R.id.dialogIV);
		TextView freeOption = (TextView) dialog
				.findViewById(R.id.tvUpdateAge);
		TextView halfOffOption = (TextView) dialog
				.findViewById(R.id.tvUpdateReferer);
		final TableRow tr = (TableRow) dialog.findViewById(R.id.tr);
		tr.setVisibility(View.VISIBLE);

		final UserSession session = new UserSession(getActivity());

		freeOption.setText(getString(R.string.get_this_free));
		halfOffOption.setText(getString(R.string.fifty_off));


		// Tapping the dialog image opens item 0's link with an ACTION_VIEW intent. Any failure,
		// such as a null link or no app to handle it, is printed, and the dialog stays open.
		dialogIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String url = offers.get(0).link;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		String imgUrl = (String) data.get("imgUrl");

		// Uses the same blank check and loader as onCreateView, this time for the dialog's image.
		if (imgUrl != null && imgUrl.trim().length() > 0) {
			ImageLoader.getInstance().displayImage(imgUrl, dialogIV,
					settings.imageOptions, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							dialogIV.setAdjustViewBounds(true);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
						}
					});
		}

		// The heading comes from item 0's HTML title, like the page description.
		tvHeading.setText(Html.fromHtml(offers.get(0).title));

		// The free option uses item 0. The button is disabled for 5 * 1000 = 5000 ms before the
		// payout is attempted, to absorb repeated taps.
		freeOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (offers.size() > 0) {
					final OfferItem selectedPayout = offers.get(0);
					freeOption.setEnabled(false);
					freeOption.postDelayed(new Runnable() {
						public void run() {
							freeOption.setEnabled(true);
						}
					}, 5 * 1000);
					// Both fields are set before LoginGate.check, so settings already holds the
					// choice when check receives it.
					settings.pendingAction = 3;
					settings.selectedPayout = selectedPayout;
					int canCheck = LoginGate.check(getActivity(),
							session, settings);
					if (canCheck == 0) {
						settings.payWithGiftCard(selectedPayout);
					}
				}

				// The dialog is dismissed on every tap, whether or not a payout was attempted.
				dialog.dismiss();

			}
		});

		// The half-off option uses item 1. When the list holds a single item, the tap does nothing
		// but dismiss the dialog.
		halfOffOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (offers.size() > 1) {
					final OfferItem selectedPayout = offers.get(1);
					// This disables and re-enables freeOption, not halfOffOption.
					freeOption.setEnabled(false);
					freeOption.postDelayed(new Runnable() {
						public void run() {
							freeOption.setEnabled(true);
						}
					}, 5 * 1000);
					settings.pendingAction = 3;
					settings.selectedPayout = selectedPayout;
					int canCheck = LoginGate.check(getActivity(),
							session, settings);
					if (canCheck == 0) {
						settings.payWithGiftCard(selectedPayout);
					}
				}

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public String getTitle() {
		return title;
	}
}
