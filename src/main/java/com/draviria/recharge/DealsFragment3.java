/*
 * Shows a two-column grid of deal images fetched from the server, and opens a deal's web link in a
 * web view when its cell is tapped. onCreateView builds the views and an adapter that holds the
 * same list object as the fragment, so loadDeals can refill that list and then only notify the
 * adapter. Loading starts from setMenuVisibility when the fragment becomes visible while the list
 * is empty. The reply either fills the grid or hides it behind a message card. Cells are built in
 * code rather than inflated.
 */
package com.draviria.recharge;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.Logger2;
import com.draviria.recharge.utils.UserSession;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DealsFragment3 extends DestroyAwareFragment {

	private UserSession userSession;
	private RecyclerView dealsList;
	/**
	 * Owned by the fragment; loadDeals empties and refills it in place and never replaces it.
	 */
	private ArrayList<JSONObject> deals;
	private DealsAdapter dealsAdapter;
	/**
	 * Built in onCreateView and read by every bindHolder call, so binding depends on the view
	 * having been created first.
	 */
	private DisplayImageOptions imageOptions;
	private CardView emptyCard;
	private TextView emptyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_deals, null);
		this.userSession = new UserSession(getActivity());
		this.deals = new ArrayList<JSONObject>();
		// The adapter keeps this same list object, which is why later changes only need
		// notifyDataSetChanged.
		dealsAdapter = new DealsAdapter(deals);
		dealsList = (RecyclerView) view.findViewById(R.id.dealsRV);
		emptyCard = (CardView) view.findViewById(R.id.msgCV);
		emptyText = (TextView) view.findViewById(R.id.msgTV);
		
		// Two columns; each cell fills its span with MATCH_PARENT, see createHolder.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(
				getActivity(), 2);
		dealsList.setLayoutManager(gridLayoutManager);
		dealsList.setAdapter(dealsAdapter);

		// Placeholder and error images use the header logo. The 300 passed to FadeInBitmapDisplayer is kept as
		// written.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mojologo_header)
				.showImageOnFail(R.drawable.mojologo_header).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();
		return view;
	}

	/**
	 * Posts the session's token, auth token and user id to the shops endpoint and handles the
	 * reply in the callback. Status "1" replaces the list. Status "2" shows the session-expired
	 * alert. Any other status shows the message card plus the server's message. A null reply shows
	 * the no-internet alert.
	 */
	private void loadDeals() {
		((MainFragmentActivity) getActivity()).showProgress();
		ApiClient apiClient = new ApiClient();
		ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
		args.add(new BasicNameValuePair("token", userSession.getToken()));
		args.add(new BasicNameValuePair("auth_token", userSession.getAuthToken()));
		args.add(new BasicNameValuePair("userId", userSession.getUserId()));

		String url = userSession.getBaseUrl() + userSession.getShopsPath();
		apiClient.postForm(getActivity(), url, args, new ResponseHandler() {
			@Override
			public void onResponse(String response) {
				// The reply arrived after the fragment left its activity, so nothing is touched,
				// and the progress indicator is not hidden from here.
				if (getActivity() == null)
					return;
				if (response != null) {
					try {
						JSONObject responseObject = new JSONObject(response);
						// getString throws if "status" is missing, which sends the reply to the
						// catch below.
						String status = responseObject.getString("status");
						if (status.equals("1")) {
							JSONArray responseArray = responseObject.getJSONArray("response");
							// Empties the list before adding, so a reload replaces the old deals
							// rather than appending to them.
							deals.removeAll(deals);
							for (int i = 0; i < responseArray.length(); i++) {
								JSONObject deal = responseArray.getJSONObject(i);
								deals.add(deal);
							}

							// An empty array with status "1" shows the no-deals card. Because the
							// list stays empty, the next time the fragment becomes visible it
							// fetches again.
							if (deals.size() == 0) {
								emptyCard.setVisibility(View.VISIBLE);
								emptyText.setText("No deals are available in your region currently.");
								dealsList.setVisibility(View.GONE);
							} else {
								emptyCard.setVisibility(View.GONE);
								dealsList.setVisibility(View.VISIBLE);
							}
							
							dealsAdapter.notifyDataSetChanged();
						} else if (status.equals("2")) {
							AlertHelper.showSessionExpired(getActivity());
						} else {
							emptyCard.setVisibility(View.VISIBLE);
							emptyText.setText("We are working to bring amazing shops for you.");
							dealsList.setVisibility(View.GONE);
							// optString gives an empty string when the reply has no "message" key,
							// instead of throwing.
							AlertHelper.showMessage(getActivity(), responseObject.optString("message"), true);
						}
					} catch (Exception e) {
						Logger2.logError(e.getMessage());
						// A reply that fails part way may have cleared the list: the adapter is told.
						dealsAdapter.notifyDataSetChanged();
						AlertHelper.showMessage(getActivity(), getString(R.string.something_wrong_msg), false);
					}
				} else {
					AlertHelper.showNoInternet(getActivity());
				}
				((MainFragmentActivity) getActivity()).hideProgress();
			}
		});
	}

	/**
	 * Serves as the visibility hook: each time the fragment is shown, it fetches deals if none are
	 * held, hides the parent's otherOffersText and refreshes the grid. It uses deals and
	 * dealsAdapter, so onCreateView must have run first.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible) {
			if (deals.size() == 0)
				loadDeals();
			
			// getParentFragment is null when this fragment is not nested, and the check then skips
			// the parent's label.
			FrontPageFragment fragment = (FrontPageFragment) getParentFragment();
			if (fragment != null && fragment.homeFragment != null) {
				fragment.homeFragment.otherOffersText.setVisibility(View.GONE);
			}
			
			dealsAdapter.notifyDataSetChanged();
			
		}
	}

	@Override
	public void cleanup() {
	}

	class DealsAdapter extends RecyclerView.Adapter {

		private ArrayList<JSONObject> deals;

		public DealsAdapter(ArrayList<JSONObject> deals) {
			this.deals = deals;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container,
				int viewType) {
			return createHolder(container, viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			bindHolder((DealHolder) holder, position);
		}

		/**
		 * Builds each cell in code: a white, centred LinearLayout padded by a theme dimension and
		 * holding one ImageView. The image gets id typeIV so that DealHolder can find it with
		 * findViewById. The margins of 3 on the right and 4 at the bottom are pixels, and they
		 * leave gaps between the white cells.
		 */
		public DealHolder createHolder(ViewGroup container, int viewType) {
			LinearLayout base = new LinearLayout(getActivity());
			base.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams params;
			int padding = (int) getResources().getDimension(
					R.dimen.abc_text_size_title_material);
			base.setPadding(padding, padding, padding, padding);

			ImageView image = new ImageView(getActivity());
			image.setAdjustViewBounds(true);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			image.setId(R.id.typeIV);
			
			base.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			base.setBackgroundColor(Color.WHITE);
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 3, 4);
			base.setLayoutParams(params);
			
			return new DealHolder(base);
		}

		@Override
		public int getItemCount() {
			return deals.size();
		}

		/**
		 * Loads image_url into the cell with the shared imageOptions, so the header logo shows
		 * while loading and on failure.
		 */
		public void bindHolder(DealHolder holder, int position) {
			final JSONObject deal = deals.get(position);
			String imgUrl = deal.optString("image_url");
			ImageLoader.getInstance().displayImage(imgUrl, holder.image, imageOptions);
			
			// A new listener is set on every bind, so a recycled cell opens the deal it currently
			// shows. The captured deal's web_link becomes the WebViewFragment url, and
			// hideLoaderEarly is set before openFragment is called.
			holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebViewFragment frag = new WebViewFragment();
					frag.hideLoaderEarly = true;
					frag.url = deal.optString("web_link");
					((MainFragmentActivity) getActivity()).openFragment(
							frag, false);
				}
			});
		}

		/**
		 * Keeps the cell root for click handling and the image found by its id.
		 */
		class DealHolder extends RecyclerView.ViewHolder {
			LinearLayout root;
			ImageView image;

			public DealHolder(View base) {
				super(base);
				root = (LinearLayout) base;
				image = (ImageView) base.findViewById(R.id.typeIV);
			}
		}
	}
}
