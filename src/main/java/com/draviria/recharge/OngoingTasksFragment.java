/*
 * Shows the user's pending and in-progress offer tasks as a list, and lets the user ask the server
 * to verify installs and claim rewards for them. The list is fetched when the fragment becomes
 * visible while the list is empty or marked stale. The server response and this fragment are
 * handed to a parser, and the list the parser fills is the same one the adapter reads. Each row
 * has either one install-verification button or a header plus one line per retention step. Taps
 * send install checks, claims or retention claims, and their callbacks reload the list through the
 * shared refreshNeeded flag and the last tapped offer.
 */
package com.draviria.recharge;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.draviria.recharge.utils.CampaignInfo;
import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.DeviceUtils;
import com.draviria.recharge.utils.Logger2;
import com.draviria.recharge.utils.ResponseParser;
import com.draviria.recharge.utils.UserSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tab page inside a parent FrontPageFragment, hosted by a MainFragmentActivity whose progress
 * indicator brackets each network call.
 */
public class OngoingTasksFragment extends DestroyAwareFragment {

    private RecyclerView recyclerView;

    /**
     * Public so code outside this class can refresh the rows; it wraps the same list object as
     * items.
     */
    public OngoingAdapter adapter;
    /**
     * One map per task, keyed by server field names such as appName, reward, historyType and
     * retention_data. The adapter holds this exact instance, so the list must be changed in place
     * rather than replaced, or the rows would stop following it.
     */
    public ArrayList<LinkedHashMap<String, Object>> items;

    private CardView messageCard;
    private TextView emptyMessageText;
    private UserSession session;

    /**
     * Public because the branch after parseOngoingTasks reads these two fields once the parser has
     * been given this fragment. submitRetentionClaim also writes message.
     */
    public String status;
    public String message;

    /**
     * Set after a claim or verification changes what the server holds, and cleared when a list
     * fetch returns status "1". While it is set, the next time the page becomes visible it reloads
     * even if rows are already shown.
     */
    private boolean refreshNeeded;

    private DisplayImageOptions imageOptions;

    /**
     * Offer from the most recently tapped single-install Verify button. submitClaim opens it in
     * OfferDetailFragment on success, so a later tap on another row replaces what that claim will
     * show.
     */
    private CampaignInfo selectedOffer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Inflated without a parent; the fragment machinery attaches the returned view.
        View rootView = inflater.inflate(R.layout.frag_deals, null);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.dealsRV);
        messageCard = (android.support.v7.widget.CardView) rootView.findViewById(R.id.msgCV);
        emptyMessageText = (TextView) rootView.findViewById(R.id.msgTV);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        Resources res = getResources();
        recyclerView.setBackgroundColor(Color.WHITE);

        // Uses the same dimension for left and top padding, with zero on the right and bottom.
        recyclerView.setPadding((int) res.getDimension(R.dimen.abc_button_inset_vertical_material), (int) res.getDimension(R.dimen.abc_button_inset_vertical_material), 0, 0);

        items = new ArrayList<>();

        // The adapter gets the very list the parser fills, so notifyDataSetChanged alone is enough
        // to show new data.
        adapter = new OngoingAdapter(items);
        recyclerView.setAdapter(adapter);

        session = new UserSession(getActivity());

        // Built once and shared by every row. The logo stands in while an icon loads or if it
        // fails, and images are cached in memory and on disk and fade in over 300 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mojologo_header)
                .showImageOnFail(R.drawable.mojologo_header)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        return rootView;
    }

    /**
     * Called whenever the page becomes visible. It fetches only when the list has no rows or a
     * claim marked it stale, so switching tabs does not repeat the request each time. The flag is
     * cleared before the fetch starts.
     */
    private void refreshIfEmpty() {
        if (refreshNeeded || items.size() < 1) {
            refreshNeeded = false;
            fetchOngoingTasks();
        }
    }

    /**
     * Posts the user id and both tokens to the ongoing-tasks endpoint with the progress indicator
     * showing. The reply is parsed into items, status and message on this fragment.
     */
    private void fetchOngoingTasks() {
        ((MainFragmentActivity) getActivity()).showProgress();

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", session.getUserId()));
        params.add(new BasicNameValuePair("token", session.getToken()));
        params.add(new BasicNameValuePair("auth_token", session.getAuthToken()));

        ApiClient client = new ApiClient();
        client.postForm(getActivity(), session.getBaseUrl() + session.getOngoingTasksPath(), params, new ResponseHandler() {
            @Override
            public void onResponse(String responseString) {

                ResponseParser parser = new ResponseParser();
                // ret tells whether parsing succeeded. On success status picks the outcome; on
                // failure only a non-blank message is shown as a toast.
                boolean ret = parser.parseOngoingTasks(getActivity(), responseString, OngoingTasksFragment.this);

                // The reply can arrive after the fragment has left its activity. Everything below
                // needs the activity, including hiding the progress, so it is skipped in that
                // case.
                if (getActivity() != null) {
                    if (ret) {
                        // "2" means the session expired, "1" means the list is current, so the
                        // stale flag is cleared; any other status shows the server's message.
                        if (status.equals("2")) {
                            AlertHelper.showSessionExpired(getActivity());
                        } else if (status.equals("1")) {
                            refreshNeeded = false;
                        } else {
                            AlertHelper.showMessage(getActivity(), message, false);
                        }
                    } else {
                        if (getActivity() != null && message != null && message.trim().length() > 0) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    }

                    // The empty-state card and the list swap visibility so that only one is shown.
                    // With zero rows the user sees the fixed text instead of a blank page.
                    if (items.size() == 0) {
                        messageCard.setVisibility(View.VISIBLE);
                        emptyMessageText.setText("You don't have any pending or on-going tasks.");
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        messageCard.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    adapter.notifyDataSetChanged();
                    ((MainFragmentActivity) getActivity()).hideProgress();
                }
            }
        });
    }

    /**
     * Builds each row from one task map. Its list field is the fragment's items instance. Clicks
     * inside rows reach the fragment's session, fields and the server through the inner methods
     * below.
     */
    public class OngoingAdapter extends RecyclerView.Adapter
    {
        ArrayList<LinkedHashMap<String, Object>> items;

        public OngoingAdapter(ArrayList<LinkedHashMap<String, Object>> items) {
            this.items = items;
        }

        public LinkedHashMap<String, Object> getItem(int position) {
            return items.get(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindRow((OngoingViewHolder) holder, position);
        }

        /**
         * Fills the name, install date and icon, then rebuilds the option lines. The icon is
         * loaded only when a non-blank imageUrl is present, so the loading placeholder is not
         * replaced by a failed fetch for an empty address.
         */
        public void bindRow(OngoingViewHolder holder, int position) {
            final LinkedHashMap<String, Object> data = getItem(position);

            if (data != null) {
                holder.appName.setText(data.get("appName").toString().trim());
                holder.installedDate.setText(getString(R.string.installed_on) + data.get("createDate"));

                if (holder.appIcon != null && data.get("imageUrl") != null && data.get("imageUrl").toString().trim().length() > 0) {
                    ImageLoader.getInstance().displayImage(data.get("imageUrl").toString(), holder.appIcon, imageOptions);
                }

                // Holders are recycled between positions, so the option lines left from a previous
                // task must be cleared before new ones are added.
                holder.optionPanel.removeAllViews();

                // A missing or badly typed retention field throws here. The error is logged, and
                // whatever lines were already added stay in the row.
                try {
                    addRows(data, holder);
                }
                catch(Exception e)
                {
                    Logger2.logMessage(e.getMessage());
                }
            }
        }

        /**
         * historyType "0" gives one install line. Any other value gives a header line followed by
         * one line per entry in retention_data; for example, three entries produce four lines.
         */
        private void addRows(final LinkedHashMap<String, Object> data, OngoingViewHolder holder) throws JSONException {

            // Inflated with attachToRoot false because each add method attaches its own line to
            // optionPanel.
            View optionLayout = getActivity().getLayoutInflater().inflate(R.layout.dynamic_ongoing_row, holder.optionPanel, false);

            if(data.get("historyType").equals("0"))
                addSingleRow(data, optionLayout, holder);
            else {
                // fill retention options
                addRetentionRow(data, getActivity().getLayoutInflater().inflate(R.layout.dynamic_ongoing_row, holder.optionPanel, false), holder, null);

                // Cast straight from the map, so retention_data must already be a JSONArray in the
                // item, not a string.
                JSONArray retData = (JSONArray) data.get("retention_data");

                for (int i = 0; i < retData.length(); i++) {
                    addRetentionRow(data, getActivity().getLayoutInflater().inflate(R.layout.dynamic_ongoing_row, holder.optionPanel, false), holder, retData.getJSONObject(i));
                }

            }

        }

        /**
         * Shows the reward, then on Verify either asks the user to wait for postback confirmation
         * or calls the server to check the install.
         */
        private void addSingleRow(final LinkedHashMap<String, Object> data, View optionLayout, final OngoingViewHolder holder)
        {
            final TextView verifyBtn = (TextView) optionLayout.findViewById(R.id.verifyBtn);

            TextView amountTV = (TextView) optionLayout.findViewById(R.id.amountInfoTV);
            String action = "Install";

            // When the currency name equals the literal checked here, ignoring case, or is empty,
            // a coin icon is shown in place of the name. For reward 50 that line reads " 50
            // Install" next to the icon.
            if(session.getCurrencyName().equalsIgnoreCase("mojo") || session.getCurrencyName().equals(""))
            {
                amountTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_coin), null, null, null);
                amountTV.setText(Html.fromHtml("<big> " + data.get("reward").toString() + " </big><small>" + action + "</small>"));
            }
            else {
                amountTV.setText(Html.fromHtml("<big>" + session.getCurrencyName() + " " + data.get("reward").toString() + " </big><small>" + action + "</small>"));
            }

            verifyBtn.setBackgroundColor(getResources().getColor(R.color.dark_blue));
            verifyBtn.setText("Verify");
            verifyBtn.setTextColor(Color.WHITE);
            verifyBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            verifyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled for 3000 ms so repeated taps cannot fire several requests before
                    // the first has answered.
                    verifyBtn.setEnabled(false);
                    verifyBtn.postDelayed(new Runnable()
                    {
                        @Override
                        public void run() {
                            verifyBtn.setEnabled(true);
                        }
                    }, 3000);

                    // Filled from the row so that submitClaim can open this offer's details if the
                    // claim succeeds. category and timeOpenedApp must be integer strings for
                    // parseInt.
                    selectedOffer = new CampaignInfo();
                    selectedOffer.campaignKey = data.get("campaignKey").toString();
                    selectedOffer.appName = data.get("appName").toString();
                    selectedOffer.category = Integer.parseInt(data.get("category").toString());
                    selectedOffer.trackingUrl = data.get("clientTrackingUrl").toString();
                    selectedOffer.reward = data.get("reward").toString();
                    selectedOffer.imageUrl = data.get("imageUrl").toString();
                    selectedOffer.packageName = data.get("packageName").toString();
                    selectedOffer.totalReward = data.get("totalReward").toString();
                    selectedOffer.timeOpenedApp = Integer.parseInt(data.get("timeOpenedApp").toString());
                    selectedOffer.needsDetails = true;

                    boolean isAppInstalled = DeviceUtils.isPackageInstalled(data.get("packageName").toString(), getActivity());

                    // These values go to the report dialog. The time is fixed at midnight because
                    // only the creation date is known.
                    LinkedHashMap<String, String> params = new LinkedHashMap<>();
                    params.put("id", data.get("campaignKey").toString());
                    params.put("app_name", data.get("appName").toString());
                    params.put("mojo", data.get("totalReward").toString());
                    params.put("missing_date", data.get("createDate").toString());
                    params.put("missing_time", "00:00:00");
                    params.put("date", data.get("createDate").toString());

                    // postBack "1" means the server waits for a postback, so the app only shows a
                    // waiting dialog. Otherwise verifyInstall asks the server to check the install
                    // now, sending the install date.
                    if(data.get("postBack").equals("1")) {
                        String confirmMessage = "";

                        // Whether the app is installed decides the dialog's second button: report
                        // when installed, cancel-and-retry when not. The longer text tells the
                        // user about the retry path.
                        if (isAppInstalled)
                            confirmMessage = "You have completed the offer and system is verifying it.We need to wait for maximum 72 hours.";
                        else
                            confirmMessage = "You have completed the offer and system is verifying it.We need to wait for maximum 72 hours. By Clicking cancel you can go and retry the app.";

                        showVerifyDialog(confirmMessage, data.get("campaignKey").toString(), data.get("deviceTracId").toString(), isAppInstalled, params);
                    }
                    else
                    {
                        verifyInstall(params, data.get("campaignKey").toString(), data.get("deviceTracId").toString(), data.get("packageName").toString(), isAppInstalled);
                    }
                }
            });

            holder.optionPanel.addView(optionLayout);
        }

        /**
         * A null retInfo draws the header line: a check icon with the campaign's total reward. Any
         * other retInfo draws one retention step, with its reward and day count and a state chosen
         * from isClaim and status.
         */
        private void addRetentionRow(final LinkedHashMap<String, Object> data, View optionLayout, final OngoingViewHolder holder, JSONObject retInfo) throws JSONException {
            final TextView verifyBtn = (TextView) optionLayout.findViewById(R.id.verifyBtn);

            TextView amountTV = (TextView) optionLayout.findViewById(R.id.amountInfoTV);

            if(retInfo == null)
            {
                verifyBtn.setBackgroundColor(Color.TRANSPARENT);
                verifyBtn.setText("");
                verifyBtn.setTextColor(Color.TRANSPARENT);
                verifyBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_check_on, 0);

                // The header always prefixes the currency name and skips the coin-icon check used
                // for the step lines.
                amountTV.setText(Html.fromHtml("<big> " + session.getCurrencyName() + " " + data.get("totalMojo").toString() + " </big><small>Install</small>"));

                holder.optionPanel.addView(optionLayout);
                return;
            }

            // getString throws JSONException when a key is absent. That exception leaves this
            // method and is logged by bindRow.
            String day = retInfo.getString("day");
            String mojo = retInfo.getString("reward");
            String retStatus = retInfo.getString("status");

            if(session.getCurrencyName().equalsIgnoreCase("mojo") || session.getCurrencyName().equals(""))
            {
                amountTV.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.menu_coin), null, null, null);
                amountTV.setText(Html.fromHtml("<big> " + mojo + " </big><small>keep "+ day +" days</small>"));
            }
            else {
                amountTV.setText(Html.fromHtml("<big>" + session.getCurrencyName() + " " + mojo + " </big><small>keep "+ day +" days</small>"));
            }

            // A claimable step, isClaim "1", gets a Verify button no matter what its status is.
            // The other cases only show a state: check icon for complete, Pending for start, and
            // Failed in red for anything else.
            if(retInfo.getString("isClaim").equals("1"))
            {
                verifyBtn.setBackgroundColor(getResources().getColor(R.color.dark_blue));
                verifyBtn.setText("Verify");
                verifyBtn.setTextColor(Color.WHITE);
                verifyBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                verifyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            verifyBtn.setEnabled(false);
                            verifyBtn.postDelayed(new Runnable()
                            {
                                @Override
                                public void run() {
                                    verifyBtn.setEnabled(true);
                                }
                            }, 3000);

                            // The claim holds one object with this step's id and the app's install
                            // date. If building it throws, the empty array is still submitted.
                            JSONArray rArray = new JSONArray();

                            String  installedDate = DeviceUtils.getInstallDate((String)data.get("packageName"), "yyyy-MM-dd", getActivity());

                            try {
                                JSONObject rObj = new JSONObject();

                                rObj.put("lastInstall", installedDate);
                                rObj.put("id", retInfo.getString("id"));

                                rArray.put(rObj);
                            } catch (Exception eIn) {
                            }

                            // Submit retention data
                            submitRetentionClaim(rArray, (String)data.get("campaignKey"));
                        }
                        catch (Exception e)
                        {
                            Logger2.logMessage(e.getMessage());
                            return;
                        }

                        try
                        {
                            // Opens the tracked app so its retention time keeps counting. If the
                            // package has no launch intent or is not installed, the failure is
                            // swallowed and nothing opens.
                            Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage((String)data.get("packageName"));
                            startActivity(launchIntent);
                        }
                        catch (Exception eInner)
                        {
                        }

                    }
                });

            }
            else if(retStatus.equals("complete"))
            {
                verifyBtn.setBackgroundColor(Color.TRANSPARENT);
                verifyBtn.setText("");
                verifyBtn.setTextColor(Color.TRANSPARENT);
                verifyBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_check_on, 0);

            }
            else if(retStatus.equals("start"))
            {
                verifyBtn.setBackgroundColor(Color.TRANSPARENT);
                verifyBtn.setText(Html.fromHtml("<small>Pending</small>"));
                verifyBtn.setTextColor(getResources().getColor(R.color.dark_blue));
                verifyBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            }
            else {
                // Failed case
                verifyBtn.setBackgroundColor(Color.TRANSPARENT);
                verifyBtn.setText(Html.fromHtml("<small>Failed</small>"));
                verifyBtn.setTextColor(getResources().getColor(R.color.red));
                verifyBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            }

            holder.optionPanel.addView(optionLayout);
        }

        /**
         * AlertHelper.showHtmlDialog returns a list holding the dialog at index 0, the wait button
         * at 1 and the second button at 2. A null return means no dialog, so nothing is wired.
         */
        private void showVerifyDialog(String confirmMessage, final String campaignId, final String trackingId, final boolean showReport, final LinkedHashMap<String, String> params) {

            if (getActivity() != null) {
                ArrayList<Object> ret = AlertHelper.showHtmlDialog(getActivity(), confirmMessage);

                if (ret != null) {
                    final Dialog dlg = (Dialog) ret.get(0);
                    Button button = (Button) ret.get(2);
                    button.setText(getString(R.string.cancel_retry));
                    button.setVisibility(View.VISIBLE);
                    // Both buttons get a width of 7 ems so they match in size whichever label they
                    // get.
                    button.setEms(7);
                    if (showReport)
                        button.setText(R.string.report);

                    Button bWait = (Button) ret.get(1);
                    bWait.setText(getString(R.string.will_wait));
                    bWait.setEms(7);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With the app installed the second button files a report using
                            // params. Without it, the button resubmits the claim so the user can
                            // retry. The dialog closes either way.
                            if (showReport) {
                                AlertHelper.showReportDialog(getActivity(), params, false);

                            } else {
                                // cancel - retry
                                submitClaim(campaignId, trackingId);

                            }
                            dlg.dismiss();
                        }
                    });

                    bWait.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dlg.dismiss();
                        }
                    });
                }
            }
        }

        /**
         * Posts the campaign and tracking ids to the claim endpoint. Status "1" opens
         * selectedOffer in OfferDetailFragment. Any reply other than an unparseable one marks the
         * list stale and reloads it.
         */
        private void submitClaim(String campaignId, String trackingId) {

            if (getActivity() != null) {
                ((MainFragmentActivity) getActivity()).showProgress();
            }

            ArrayList<NameValuePair> inParams = new ArrayList<>();
            inParams.add(new BasicNameValuePair("userId", session.getUserId()));
            inParams.add(new BasicNameValuePair("campId", campaignId));
            inParams.add(new BasicNameValuePair("id", trackingId));
            inParams.add(new BasicNameValuePair("token", session.getToken()));
            inParams.add(new BasicNameValuePair("auth_token", session.getAuthToken()));

            ApiClient client = new ApiClient();
            client.postForm(getActivity(), session.getBaseUrl() + session.getClaimPath(), inParams, new ResponseHandler() {
                @Override
                public void onResponse(String responseString) {
                    if (getActivity() != null && responseString != null) {
                        // Hidden first, so that the reload started below shows its own progress.
                        ((MainFragmentActivity) getActivity()).hideProgress();
                        try {
                            JSONObject jObject = new JSONObject(responseString);
                            String status = jObject.getString("status");
                            String message = jObject.getString("message");

                            if (status.equals("2")) {
                                // Session expired
                                AlertHelper.showSessionExpired(getActivity());
                            } else if (status.equals("1")) {
                                OfferDetailFragment fragment = new OfferDetailFragment();
                                fragment.offer = selectedOffer;
                                ((MainFragmentActivity) getActivity()).openFragment(fragment, true);
                            } else {
                                AlertHelper.showMessage(getActivity(), message, false);
                            }

                            // The reload is asynchronous. The flag set here stays true unless that
                            // fetch later returns status "1", so a failed reload is retried the
                            // next time the page is shown.
                            refreshNeeded = true;
                            fetchOngoingTasks();
                        } catch (Exception e1) {
                            // Reached when the body is not JSON or lacks status or message. The
                            // progress indicator was already hidden above, so none is left
                            // showing.
                            Toast.makeText(getActivity(), "Connection error.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        /**
         * Asks the server whether the install is recorded. It sends the install date in yyyy-MM-dd
         * form, or an empty string when none is found, and whether the package is on the device as
         * "1" or "0".
         */
        private void verifyInstall(final LinkedHashMap<String, String> params, final String campaignId, final String trackingId, final String packageName, final boolean isAppInstalled) {
            ((MainFragmentActivity) getActivity()).showProgress();

            String  installedDate = DeviceUtils.getInstallDate(packageName, "yyyy-MM-dd", getActivity());
            installedDate = (installedDate == null) ? "" : installedDate;

            ArrayList<NameValuePair> inParams = new ArrayList<>();
            inParams.add(new BasicNameValuePair("userId", session.getUserId()));
            inParams.add(new BasicNameValuePair("campId", campaignId));
            inParams.add(new BasicNameValuePair("appInstalledDate", installedDate));
            inParams.add(new BasicNameValuePair("isAppInstalled", (isAppInstalled) ? "1" : "0"));
            inParams.add(new BasicNameValuePair("token", session.getToken()));
            inParams.add(new BasicNameValuePair("auth_token", session.getAuthToken()));

            ApiClient client = new ApiClient();
            client.postForm(getActivity(), session.getBaseUrl() + session.getVerifyInstallPath(), inParams, new ResponseHandler() {
                @Override
                public void onResponse(String responseString) {
                    if (getActivity() != null && responseString != null) {
                        // Hidden first, so that a reload started below shows its own progress.
                        ((MainFragmentActivity) getActivity()).hideProgress();
                        try {
                            JSONObject jObject = new JSONObject(responseString);

                            String status = jObject.getString("status");
                            String message = jObject.getString("message");

                            // "1" means the install was found and "3" means the offer was not
                            // completed. Both show the verify dialog and reload. Other statuses
                            // only show the server message but still mark the list stale.
                            if (status.equals("2")) {
                                // Session expired
                                AlertHelper.showSessionExpired(getActivity());
                            } else if (status.equals("1")) {
                                // success
                                showVerifyDialog("Your installation has been found and we are verifying it.", campaignId, trackingId, isAppInstalled, params);
                                refreshNeeded = true;
                                fetchOngoingTasks();
                            } else if (status.equals("3")) {
                                showVerifyDialog("It seems you could not complete the offer. You can try again.", campaignId, trackingId, isAppInstalled, params);
                                refreshNeeded = true;
                                fetchOngoingTasks();
                            } else {
                                AlertHelper.showMessage(getActivity(), message, false);
                            }

                            // Set after any reload has started. Because that fetch answers later,
                            // a successful reply still clears the flag, and a failed one leaves it
                            // for the next visit.
                            refreshNeeded = true;

                        } catch (Exception e1) {
                            Toast.makeText(getActivity(), "Connection error.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }

        /*
         * Submits retention claims.
         */
        private void submitRetentionClaim(JSONArray rArray, String campaignId) {

            // Unlike the other two requests, this one does not show the progress indicator. rArray
            // is sent as its JSON text.
            ArrayList<NameValuePair> inParams = new ArrayList<>();
            inParams.add(new BasicNameValuePair("userId", session.getUserId()));
            inParams.add(new BasicNameValuePair("token", session.getToken()));
            inParams.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
            inParams.add(new BasicNameValuePair("campId", campaignId));
            inParams.add(new BasicNameValuePair("rArray", rArray.toString()));

            ApiClient client = new ApiClient();
            client.postForm(getActivity(), session.getBaseUrl() + session.getRetentionClaimPath(), inParams, new ResponseHandler() {
                @Override
                public void onResponse(String responseString) {

                    if (responseString != null && getActivity() != null) {
                        try {
                            JSONObject jObject = new JSONObject(responseString);

                            String status = jObject.getString("status");
                            // There is no local named message here, so this writes the fragment's
                            // message field. That text stays there until the next list fetch
                            // replaces it.
                            message = jObject.getString("message");

                            if (status.equals("2")) {
                                AlertHelper.showSessionExpired(getActivity());
                            } else if (status.equals("1")) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                // The flag has just been cleared, so the condition holds and the
                                // list is reloaded after every successful retention claim.
                                refreshNeeded = false;
                                if (!refreshNeeded || items.size() < 1) {
                                    fetchOngoingTasks();
                                }
                            } else {
                                AlertHelper.showMessage(getActivity(), message, true);
                            }
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "Connection error.", Toast.LENGTH_LONG).show();
                        }

                    }
                }
            });
        }

        /**
         * Reads the shared list, so the count changes as soon as the parser changes items.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return newViewHolder(viewGroup, viewType);
        }

        /**
         * Every row uses the same layout; viewType is ignored.
         */
        public OngoingViewHolder newViewHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.custom_inprogress_row, parent, false);
            return new OngoingViewHolder(view);
        }
    }

    /**
     * Static so it keeps no reference to the fragment. It caches the four views that bindRow fills
     * for each position.
     */
    public static class OngoingViewHolder extends RecyclerView.ViewHolder {

        ImageView appIcon;
        TextView installedDate;
        LinearLayout optionPanel;
        TextView appName;

        public OngoingViewHolder(View itemView) {
            super(itemView);

            this.appIcon = (ImageView) itemView.findViewById(R.id.appIconIV);
            this.installedDate = (TextView) itemView.findViewById(R.id.installedDateTV);
            this.appName = (TextView) itemView.findViewById(R.id.appNameTV);
            this.optionPanel = (LinearLayout) itemView.findViewById(R.id.optionPanel);
        }

    }

    /**
     * Used as the signal that this tab has become visible. It loads the list if needed, hides the
     * parent's other-offers text and redraws the rows. A false value does nothing.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        if (visible) {
            refreshIfEmpty();

            // The parent may be absent or may not have its home fragment yet; both are checked
            // before the text is hidden.
            FrontPageFragment pF = (FrontPageFragment) getParentFragment();
            if (pF != null && pF.homeFragment != null) {
                pF.homeFragment.otherOffersText.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void cleanup() {

    }
}
