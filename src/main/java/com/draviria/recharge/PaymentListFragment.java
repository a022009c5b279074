/*
 * Shows one of three history lists, chosen by the "position" argument: 0 earnings, 1 recharges, 2
 * earned data. The view is built in code as a RecyclerView with an empty-state card above it, and
 * the card stays hidden until a load finds no rows. The earnings and recharge lists are static
 * lists on UserSession that ResponseParser fills. The data list holds raw JSON objects owned by
 * this fragment. Loads are started by the refresh methods, from onViewCreated for earnings and
 * from setMenuVisibility for all three. Each load posts the user id, token and auth_token, treats
 * status "2" as an expired session and ends by hiding the progress indicator.
 */
package com.draviria.recharge;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.Logger2;
import com.draviria.recharge.utils.PaymentRecord;
import com.draviria.recharge.utils.ResponseParser;
import com.draviria.recharge.utils.UserSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentListFragment extends DestroyAwareFragment{
	private RecyclerView recyclerView;
	private RechargeAdapter rechargeAdapter;
	private UserSession prefs;
	private EarningsAdapter earningsAdapter;
	private DataAdapter dataAdapter;
	private CardView emptyCard;
	private TextView emptyText;
	/**
	 * Created only in setupDataList, so it exists only for position 2; refreshData reads it and
	 * runs only for that page.
	 */
	private ArrayList<JSONObject> dataList;
	/**
	 * Ranges over 0 to 2. It stays 0 when no arguments were given.
	 */
	private int position; 
	private DisplayImageOptions displayOptions;
	/**
	 * Static, so it is shared by every instance. When true, the next refreshEarnings reloads even
	 * if earnings are cached, then resets it.
	 */
	public static boolean forceReload=false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args=getArguments();
		if(args!=null)
		position=args.getInt("position");
		else{
			// Without arguments the fragment asks the activity to go back, but it still builds its
			// view, with position 0.
			getActivity().onBackPressed();
		}
		// A text-size dimension reused here as spacing for the list and the card margins.
		int padding = (int) getResources().getDimension(R.dimen.abc_text_size_caption_material);

		RelativeLayout root=new RelativeLayout(getActivity());

		recyclerView=new RecyclerView(getActivity());
		recyclerView.setBackgroundColor(Color.WHITE);
		recyclerView.setPadding(padding, padding, padding, 0);

		// The list fills the root and the empty card wraps its text.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.addView(recyclerView, params);
		
		// An overlay card that stays GONE until a load returns no rows; the load callbacks then
		// swap the visibility of the list and the card.
		emptyCard=new CardView(getActivity());
		emptyCard.setCardElevation(4);
		int pad=(int) getResources().getDimension(R.dimen.abc_text_size_caption_material);
		emptyText=new TextView(getActivity());
		emptyText.setGravity(Gravity.CENTER);
		// The horizontal padding is 8 raw pixels; the vertical padding comes from the dimension.
		emptyText.setPadding(8, pad, 8, pad);
		emptyText.setTextColor(getResources().getColor(R.color.gray_9));
		emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		emptyCard.addView(emptyText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		emptyCard.setVisibility(View.GONE);
		RelativeLayout.LayoutParams cardParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margins match the list's padding, so the card lines up where the rows would be.
		cardParams.setMargins(padding, padding, padding, 0);
		root.addView(emptyCard, cardParams);

		return root;
	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		prefs=new UserSession(getActivity());
		displayOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.mojologo_header)
		.showImageOnFail(R.drawable.mojologo_header)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// Earnings start loading at once. Recharges and data load only when setMenuVisibility runs
		// after the view exists.
		switch(position){
		case 0:
			setupEarningsList();
			refreshEarnings();
			break;
		case 1:
			setupRechargeList();
			break;
		case 2:
			setupDataList();
			break;
		}
		
	}
	
	private void setupRechargeList(){
		// The adapter holds the same list object as UserSession.recharges, so in-place changes
		// show after notifyDataSetChanged.
		rechargeAdapter=new RechargeAdapter(UserSession.recharges);
		recyclerView.setAdapter(rechargeAdapter);
	}
	
	private void setupEarningsList(){
		earningsAdapter=new EarningsAdapter(UserSession.earnings);
		recyclerView.setAdapter(earningsAdapter);
	}
	
	private void setupDataList(){
		// A new empty list on each view creation, so refreshData loads again after the view is
		// rebuilt.
		dataList=new ArrayList<>();
		dataAdapter=new DataAdapter(dataList);
		recyclerView.setAdapter(dataAdapter);
	}
	
	public void refreshRecharges(){
		// Loads only when nothing is cached; cached recharges are shown without a network call.
		if(UserSession.recharges.size()<1)
			loadRecharges();
	}
	
	public void refreshEarnings(){
		// Example: forceReload true with 5 cached earnings clears the flag and loads; false with 5
		// cached does nothing.
		if(forceReload||UserSession.earnings.size()<1){
			forceReload=false;
			loadEarnings();
		}
	}
	
	public void refreshData(){
		if(dataList.size()<1){
			loadDataHistory();
		}
	}
	
	
	
	/**
	 * Shows progress and posts to the base URL plus the earnings path. On a null result it shows
	 * the no-internet alert. Otherwise the parser fills UserSession.earnings and sets status, and
	 * the list or empty card is updated.
	 */
	private void loadEarnings(){
			((MainFragmentActivity) getActivity()).showProgress();
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("userId",prefs.getUserId()));
			params.add(new BasicNameValuePair("token",prefs.getToken()));
			params.add(new BasicNameValuePair("auth_token",prefs.getAuthToken()));
			new ApiClient()
			.postForm(getActivity(), prefs.getBaseUrl()+prefs.getEarningsPath(), params
					, new ResponseHandler() {
						
						@Override
						public void onResponse(String result) {
							// All UI work, including hiding progress, is skipped once the fragment
							// is detached.
							if(getActivity()!=null){
								if(result==null){

									try {
										AlertHelper.showNoInternet(getActivity());
									} catch (Exception e) {
										e.printStackTrace();

									}

								}else{
									ResponseParser parser = new ResponseParser();
									if (getActivity() != null) {

										parser.parseEarnings(result, getActivity());
										// Status "2" is handled as an expired session, and the
										// list is left as it is.
										if (parser.status.equals("2")) {
											AlertHelper.showSessionExpired(getActivity());
										} else if (UserSession.earnings.size() > 0) {
											recyclerView.setVisibility(View.VISIBLE);
											emptyCard.setVisibility(View.GONE);
											earningsAdapter.notifyDataSetChanged();
										} else {
											UserSession.earnings.clear();
											earningsAdapter.notifyDataSetChanged();
											recyclerView.setVisibility(View.GONE);
											emptyCard.setVisibility(View.VISIBLE);
											emptyText.setText("You have not earned till now.");
										}
									}
								}
								((MainFragmentActivity) getActivity()).hideProgress();
							}
						}
					});
		
		
	}
	
	private void loadRecharges(){
			((MainFragmentActivity) getActivity()).showProgress();
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// This request names the id "user_id"; the earnings and data requests use "userId".
			params.add(new BasicNameValuePair("user_id",prefs.getUserId()));
			params.add(new BasicNameValuePair("token",prefs.getToken()));
			params.add(new BasicNameValuePair("auth_token",prefs.getAuthToken()));
			
			new ApiClient()
			.postForm(getActivity(), prefs.getBaseUrl()+prefs.getRechargePath(), params
					, new ResponseHandler() {

						@Override
						public void onResponse(String result) {
							ResponseParser parser=new ResponseParser();
							// A null result or detached fragment shows the no-internet alert and
							// hides progress inside a try. Any exception there, such as from a
							// null activity, is printed and swallowed before returning.
							if(result==null || getActivity()==null){
								try {
									AlertHelper.showNoInternet(getActivity());
									((MainFragmentActivity) getActivity()).hideProgress();
								} catch (Exception e) {
									e.printStackTrace();

								}
								return;
							}
							

							if(getActivity()!=null){
								// parser.status is read only after this parse sets it.
								parser.parseRecharges(result, getActivity());
								// A new balance gives UserSession a new recharge list, so the
								// adapter is pointed at the one just loaded.
								rechargeAdapter.items=UserSession.recharges;
								if(parser.status.equals("2")){
									AlertHelper.showSessionExpired(getActivity());
								}else if(UserSession.recharges.size()>0) {
									recyclerView.setVisibility(View.VISIBLE);
									emptyCard.setVisibility(View.GONE);
									rechargeAdapter.notifyDataSetChanged();
								}else {
									
									UserSession.recharges.removeAll(UserSession.recharges);
									rechargeAdapter.notifyDataSetChanged();
									recyclerView.setVisibility(View.GONE);
									emptyCard.setVisibility(View.VISIBLE);
									emptyText.setText("You have not recharged till now.");
								}
							}
							
							((MainFragmentActivity) getActivity()).hideProgress();

						}
					});
		
		
	}
	
	/**
	 * Parses the reply here instead of through ResponseParser. Status "1" refreshes the list, "2"
	 * shows the session-expired alert, and any other status shows the reply's "message". JSON
	 * errors are logged and swallowed, and progress is then hidden.
	 */
	private void loadDataHistory(){

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("userId", prefs.getUserId()));
		params.add(new BasicNameValuePair("token", prefs.getToken()));
		params.add(new BasicNameValuePair("auth_token",prefs.getAuthToken()));
		
		new ApiClient().postForm(getActivity(), prefs.getBaseUrl()+prefs.getDataPath(), params, new ResponseHandler() {
			@Override
			public void onResponse(String result) {
				if(getActivity()!=null){
					if (result != null) {
						try {
							JSONObject root = new JSONObject(result);
							String status = root.getString("status");
							if (status.equals("1")) {
								// If "response" is missing or not an array, the current rows are
								// kept but the empty check below still runs.
								if (root.optJSONArray("response") != null) {
									JSONArray dataArr = root.getJSONArray("response");
									// Example: an array of 3 objects leaves dataList with exactly
									// those 3 rows, so the list shows and the card hides.
									dataList.removeAll(dataList);
									for (int i = 0; i < dataArr.length(); i++) {
										JSONObject curr = dataArr.getJSONObject(i);
										dataList.add(curr);
									}
								}
								if (dataList.size() == 0) {
									recyclerView.setVisibility(View.GONE);
									emptyCard.setVisibility(View.VISIBLE);
									emptyText.setText("You have not started any data earning till now.");
								} else {
									recyclerView.setVisibility(View.VISIBLE);
									emptyCard.setVisibility(View.GONE);
								}
								dataAdapter.notifyDataSetChanged();
							} else if (status.equals("2")) {
								AlertHelper.showSessionExpired(getActivity());
							} else {
								// optString gives an empty string when "message" is absent.
								AlertHelper.showMessage(getActivity(), root.optString("message"), true);
							}
						} catch (Exception e) {
							Logger2.logError(e.getMessage());
						}
					} else {
						AlertHelper.showNoInternet(getActivity());
					}
					((MainFragmentActivity) getActivity()).hideProgress();
				}
			}
		});
	}

	/**
	 * Runs on every visibility change, both true and false, once the view exists. Each refresh
	 * method guards with its own emptiness check, so repeated calls only reload an empty list.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible){
		super.setMenuVisibility(menuVisible);
		// A ViewPager also calls this (with false) when it adds the page, before onCreateView;
		// the null check skips loading until the view exists.
		if(recyclerView!=null)
		switch(position){
		case 0:
			refreshEarnings();
			break;
		case 1:
			refreshRecharges();
			break;
		case 2:
			refreshData();
		}
		
	}
	
	public class EarningsAdapter extends RecyclerView.Adapter{

		ArrayList<PaymentRecord> items;

		public EarningsAdapter(ArrayList<PaymentRecord> items){
			this.items=items;
		}



		class EarningsViewHolder extends RecyclerView.ViewHolder{
			TextView modeView;
			TextView amountView;
			TextView dateView;
			public EarningsViewHolder(View v){
				super(v);
				modeView=(TextView) v.findViewById(R.id.tvMode);
				amountView=(TextView) v.findViewById(R.id.tvAmount);
				dateView=(TextView) v.findViewById(R.id.tvDate);
			}
		}

		public EarningsViewHolder createHolder(ViewGroup parent, int viewType) {
			View v=getActivity().getLayoutInflater().inflate(R.layout.pay_hist_row, parent, false);

			return new EarningsViewHolder(v);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((EarningsViewHolder)holder, position);
		}

		public void bindHolder(EarningsViewHolder holder, final int position) {
			
			// Reparses the day-first timestamp into 12-hour form. For example, a time of 14:30:00
			// comes out as 02:30 with the locale's PM marker. If parsing fails, the raw string is
			// shown.
			String dateStr=items.get(position).getDate();
			try{
				SimpleDateFormat f=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
				Date date=f.parse(dateStr);
				f.applyPattern("dd-MM-yyyy hh:mm aaa");
				dateStr=f.format(date);
			}catch(Exception e){
				
			}
			holder.dateView.setText(dateStr);
			holder.modeView.setText(items.get(position).getType());

			String amt=items.get(position).getAmount();
			// A currency name of "mojo" in any case, or an empty one, shows a coin icon beside the
			// bare amount. Any other name is put before the amount and passed through
			// Html.fromHtml.
			if(prefs.getCurrencyName().equalsIgnoreCase("mojo")||prefs.getCurrencyName().equals("")){
				Drawable mojo=getResources().getDrawable(R.drawable.menu_coin);
				holder.amountView.setCompoundDrawablesWithIntrinsicBounds(mojo, null, null, null);
				holder.amountView.setText(amt);
			}else{
				holder.amountView.setText(Html.fromHtml(prefs.getCurrencyName()+" "+amt));
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}


	}

	
	public class RechargeAdapter extends RecyclerView.Adapter{

		ArrayList<PaymentRecord> items;

		public RechargeAdapter(ArrayList<PaymentRecord> items){
			this.items=items;
		}



		class RechargeViewHolder extends RecyclerView.ViewHolder{
			TextView modeView;
			TextView amountView;
			TextView dateView;
			TextView reportView;
			public RechargeViewHolder(View v){
				super(v);
				modeView=(TextView) v.findViewById(R.id.tvMode);
				amountView=(TextView) v.findViewById(R.id.tvAmount);
				dateView=(TextView) v.findViewById(R.id.tvDate);
				reportView=(TextView)v.findViewById(R.id.reportTV);
			}
		}

		public RechargeViewHolder createHolder(ViewGroup parent, int viewType) {
			View v=getActivity().getLayoutInflater().inflate(R.layout.pay_hist_row, parent, false);

			return new RechargeViewHolder(v);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((RechargeViewHolder)holder, position);
		}

		public void bindHolder(final RechargeViewHolder holder, final int position) {
			
			String dateStr=items.get(position).getDate();

			try{
				// Recharge dates arrive year-first, unlike the day-first earnings and data dates;
				// the output pattern is the same.
				SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date date=f.parse(dateStr);
				f.applyPattern("dd-MM-yyyy hh:mm aaa");
				dateStr=f.format(date);
			}catch(Exception e){
				
			}
			holder.dateView.setText(dateStr);


			// The mojo amount is shown after the rupee sign.
			String amt=items.get(position).getMojoAmount();
			// &#8377; is the Indian rupee sign, decoded by Html.fromHtml.
			holder.amountView.setText(Html.fromHtml("&#8377;"+amt));
			

			// Only rows of type "recharge" get the app-name subline and a visible report button.
			if(!items.get(position).getType().equals("recharge")){
				holder.modeView.setText(items.get(position).getType());
				holder.reportView.setVisibility(View.GONE);
			}else{
				holder.modeView.setText(Html.fromHtml(items.get(position).getType()+
						"\n<small>"+items.get(position).getAppName()+"</small>"));
				holder.reportView.setVisibility(View.VISIBLE);
				// Captures the formatted date for the report dialog.
				final String dateValue=dateStr;

				holder.reportView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// Disable the button for a few seconds to avoid repeated reports
						holder.reportView.setEnabled(false);

						// Enables the button again after 3000 ms.
						holder.reportView.postDelayed(new Runnable() {
							@Override
							public void run() {
								holder.reportView.setEnabled(true);
							}
						}, 3000);

						// LinkedHashMap keeps the insertion order app_name, mojo, date, id for the
						// dialog.
						LinkedHashMap<String, String> map = new LinkedHashMap<>();
						map.put("app_name", items.get(position).getAppName());
						map.put("mojo", items.get(position).getMojoAmount());
						map.put("date", dateValue);
						map.put("id", items.get(position).getId());
						AlertHelper.showReportDialog(getActivity(), map, true);
					}
				});
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}


	}
	
	public class DataAdapter extends RecyclerView.Adapter{
		ArrayList<JSONObject> items;
		public DataAdapter(ArrayList<JSONObject> items){
			this.items=items;
		}
		
		class DataViewHolder extends RecyclerView.ViewHolder{
			TextView modeView;
			TextView amountView;
			TextView dateView;
			public DataViewHolder(View v){
				super(v);
				modeView=(TextView) v.findViewById(R.id.tvMode);
				amountView=(TextView) v.findViewById(R.id.tvAmount);
				dateView=(TextView) v.findViewById(R.id.tvDate);
			}
		}

		public DataViewHolder createHolder(ViewGroup parent, int viewType) {
			View v=getActivity().getLayoutInflater().inflate(R.layout.pay_hist_row, parent, false);

			return new DataViewHolder(v);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((DataViewHolder)holder, position);
		}

		public void bindHolder(DataViewHolder holder, final int position) {
			JSONObject curr=items.get(position);
			// A missing "create_date" gives an empty string, which fails to parse and is shown as
			// is.
			String dateStr=curr.optString("create_date");
			try{
				SimpleDateFormat f=new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
				Date date=f.parse(dateStr);
				f.applyPattern("dd-MM-yyyy hh:mm aaa");
				dateStr=f.format(date);
			}catch(Exception e){
				
			}
			holder.dateView.setText(dateStr);
			holder.modeView.setText(curr.optString("app_name"));
			String amt=items.get(position).optString("data");
			// A missing "data" field shows just " MB".
			holder.amountView.setText(amt+" MB");
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}
		
	}
	
	
	@Override
	public void cleanup(){}
}
