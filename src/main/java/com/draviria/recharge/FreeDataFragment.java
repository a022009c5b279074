/*
 * Shows the list of free-data offers and keeps a locally stored record of started campaigns in
 * step with the server. The record is one JSON array in UserSession: element 0 lists campaign
 * keys, and each later element holds the info object for the key at the same position minus one.
 * Every addition or removal therefore touches both at matching positions (key i pairs with element
 * i + 1). uploadDataUsage sends usage first, and its response resets the counters and may then
 * call loadFreeDataOffers. loadFreeDataOffers rebuilds the shared items list, reconciles the
 * record with each offer's start_camp flag and refreshes the adapter, while card taps launch a
 * started app, start a campaign through startCampaign and storeCampaign, or open the offer's
 * detail page.
 */
package com.draviria.recharge;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.reciever.DataUsageCalculatorService;
import com.draviria.recharge.utils.AesEncryptor;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.CampaignInfo;
import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.DeviceUtils;
import com.draviria.recharge.utils.JsonArrayUtils;
import com.draviria.recharge.utils.Logger2;
import com.draviria.recharge.utils.UserSession;
import com.draviria.recharge.view.CustomDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeDataFragment extends DestroyAwareFragment {
    /**
     * Static so other classes can request a refresh; when set, onResume or a visible
     * setMenuVisibility uploads usage and then reloads instead of only reloading, and it is
     * cleared first so that upload runs once.
     */
    public static boolean needsRefresh;
    /**
     * Set on each view creation and cleared when the not-on-mobile-data dialog is shown, so the
     * prompt appears at most once per created view.
     */
    public boolean mobileDataPromptPending;
    private TextView msgText;
    private RecyclerView dealsList;
    private UserSession prefs;
    private FreeDataAdapter adapter;
    /**
     * The same list instance is handed to FreeDataAdapter, so loadFreeDataOffers edits it in place
     * and then notifies the adapter.
     */
    private ArrayList<JSONObject> items;
    private CardView msgCard;
    private DisplayImageOptions imageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_deals, null);
        prefs = new UserSession(getActivity());

        // Icons show the header logo while loading and on failure, are cached in memory and on
        // disk, and fade in over 300 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mojologo_header)
                .showImageOnFail(R.drawable.mojologo_header)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Cleared because this new view already uploads usage below; a leftover flag would make
        // onResume upload a second time.
        needsRefresh = false;
        msgCard = (CardView) view.findViewById(R.id.msgCV);
        msgText = (TextView) view.findViewById(R.id.msgTV);
        dealsList = (RecyclerView) view.findViewById(R.id.dealsRV);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setChangeDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        dealsList.setItemAnimator(itemAnimator);
        dealsList.setLayoutManager(llm);

        // Both side paddings use one app-compat dimension and the top padding another; the bottom
        // padding is zero.
        int py = (int) getResources().getDimension(R.dimen.abc_action_bar_overflow_padding_end_material);
        int px = (int) getResources().getDimension(R.dimen.abc_action_bar_subtitle_bottom_margin_material);
        dealsList.setPadding(px, py, px, 0);

        items = new ArrayList<>();
        adapter = new FreeDataAdapter(items);
        dealsList.setAdapter(adapter);
        // Sends usage without reloading the list; the list is loaded when setMenuVisibility(true)
        // is called.
        uploadDataUsage(false);
        mobileDataPromptPending = true;
        return view;
    }

    /**
     * Posts the session credentials to the free-data list endpoint and, on status 1, replaces the
     * items and reconciles the stored record. Status 2 shows the session-expired alert, and any
     * other status shows the server message both as an alert and in the message card. A null
     * response is treated as no connection.
     */
    private void loadFreeDataOffers() {
        ((MainFragmentActivity) getActivity()).showProgress();
        ApiClient apiClient = new ApiClient();

        ArrayList<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));
        values.add(new BasicNameValuePair("token", prefs.getToken()));
        values.add(new BasicNameValuePair("userId", prefs.getUserId()));

        apiClient.postForm(getActivity(), prefs.getBaseUrl() + prefs.getFreeDataListUrl(), values, new ResponseHandler() {
            @Override
            public void onResponse(String ret) {
                // The response can arrive after the fragment is detached; without an activity the
                // UI calls below would fail, so the whole handler, progress hiding included, is
                // skipped.
                if (getActivity() != null) {
                    if (ret != null) {
                        try {
                            JSONObject obj = new JSONObject(ret);
                            String status = obj.getString("status");
                            if (status.equals("1")) {
                                JSONArray campaigns = obj.getJSONArray("response");

                                // Empties the shared list in place so the adapter keeps pointing
                                // at the same instance.
                                items.removeAll(items);
                                JSONArray allData = new JSONArray(prefs.getCampaignData());
                                JSONArray activeCamps;
                                // An empty record gets an empty key array as element 0, so the
                                // key-to-info pairing by index + 1 holds from the start.
                                if (allData.length() > 0) {
                                    activeCamps = allData.getJSONArray(0);
                                } else {
                                    activeCamps = new JSONArray();
                                    allData.put(activeCamps);
                                }

                                // Every offer is added whatever its install state; only the
                                // isInstalledCheck flag differs, and bindItem uses it to choose
                                // the card layout.
                                for (int i = 0; i < campaigns.length(); i++) {
                                    JSONObject offer = campaigns.getJSONObject(i);
                                    if (DeviceUtils.isPackageInstalled(offer.getString("packageName"), getActivity())) {
                                        offer.put("isInstalledCheck", true);
                                        items.add(offer);
                                    } else {
                                        offer.put("isInstalledCheck", false);
                                        items.add(offer);
                                    }

                                    String campaignKey = offer.getString("campaignKey");
                                    // A stored key whose offer now has start_camp 0 is dropped
                                    // together with its info object, e.g. a key at index 2 also
                                    // removes record element 3. An unstored key with start_camp 1
                                    // is stored, and the record is re-read so later offers in this
                                    // loop see it.
                                    if (JsonArrayUtils.indexOf(campaignKey, activeCamps) != -1) {
                                        if (offer.optInt("start_camp") == 0) {
                                            int index = JsonArrayUtils.indexOf(campaignKey, activeCamps);
                                            activeCamps = JsonArrayUtils.removeAt(index, activeCamps);
                                            allData.put(0, activeCamps);
                                            allData = JsonArrayUtils.removeAt(index + 1, allData);
                                            prefs.setCampaignData(allData.toString());
                                        }
                                    } else {
                                        if (offer.optInt("start_camp") == 1) {
                                            storeCampaign(offer, campaignKey);
                                            allData = new JSONArray(prefs.getCampaignData());
                                            activeCamps = allData.getJSONArray(0);
                                        }
                                    }
                                }

                                // Runs after the loop so that keys the server no longer lists at
                                // all are pruned from the record just written.
                                mergeStoredCampaigns(campaigns);

                                // show a message instead of the list when there are no offers
                                if (items.size() == 0) {
                                    // Every offer is added above, so this branch is reached only
                                    // when the server's response array is empty.
                                    msgCard.setVisibility(View.VISIBLE);
                                    msgText.setText("Your device do not contain applications on which we are providing free data. Please visit 'NEW' tab to get those application installed.");
                                    dealsList.setVisibility(View.GONE);
                                } else {
                                    msgCard.setVisibility(View.GONE);
                                    dealsList.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            } else if (status.equals("2")) {
                                AlertHelper.showSessionExpired(getActivity());
                            } else {
                                AlertHelper.showMessage(getActivity(), obj.optString("message"), true);
                                msgCard.setVisibility(View.VISIBLE);
                                msgText.setText(obj.optString("message"));
                                dealsList.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            // Any JSON or lookup failure is only logged; progress is still hidden
                            // after the try.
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
     * Removes at most one stored campaign whose key does not appear as a quoted string anywhere in
     * the serialised server response, then writes the record back. The loop stops after the first
     * removal because the key array it walks has just been replaced. Further stale keys are pruned
     * on later calls.
     */
    private void mergeStoredCampaigns(JSONArray campaigns) throws JSONException {
        JSONArray allData = new JSONArray(prefs.getCampaignData());
        JSONArray activeCamps;
        if (allData.length() > 0) {
            activeCamps = allData.getJSONArray(0);
        } else {
            activeCamps = new JSONArray();
            allData.put(activeCamps);
        }
        if (allData.length() > 0) {
            JSONArray filteredCamps = allData.getJSONArray(0);
            for (int i = 0; i < filteredCamps.length(); i++) {
                String key = filteredCamps.optString(i);
                if (!campaigns.toString().contains("\"" + key + "\"")) {
                    int index = JsonArrayUtils.indexOf(key, activeCamps);
                    activeCamps = JsonArrayUtils.removeAt(index, activeCamps);
                    allData.put(0, activeCamps);
                    allData = JsonArrayUtils.removeAt(index + 1, allData);
                    break;
                }
            }
            // Written even when nothing was removed, which also persists the empty key array added
            // for an empty record.
            prefs.setCampaignData(allData.toString());
        }
    }

    @Override
    public void cleanup() {

    }

    /**
     * Asks the server to start campaign id. On status 1 it records the campaign locally and
     * launches the app named by packageName. DataUsageCalculatorService is started only when the
     * active network is mobile; otherwise its static stopped flag is set. Status 2 shows the
     * session-expired alert, and other statuses show a generic error.
     */
    private void startCampaign(final String id, final JSONObject campaign) {
        ((MainFragmentActivity) getActivity()).showProgress();
        ApiClient apiClient = new ApiClient();

        ArrayList<NameValuePair> values = new ArrayList<>();
        values.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));
        values.add(new BasicNameValuePair("token", prefs.getToken()));
        values.add(new BasicNameValuePair("userId", prefs.getUserId()));
        values.add(new BasicNameValuePair("campId", id));

        apiClient.postForm(getActivity(), prefs.getBaseUrl() + prefs.getStartCampaignUrl(), values, new ResponseHandler() {
            @Override
            public void onResponse(String ret) {
                if (getActivity() != null) {
                    if (ret != null) {
                        try {
                            JSONObject obj = new JSONObject(ret);
                            String status = obj.getString("status");
                            if (status.equals("1")) {
                                // Stored before the app is launched, so the next usage upload
                                // already includes this campaign.
                                storeCampaign(campaign, id);
                                if (DeviceUtils.isNetworkConnected(getActivity())) {
                                    if (DeviceUtils.networkType == ConnectivityManager.TYPE_MOBILE) {
                                        DataUsageCalculatorService.stopped = false;
                                        Intent intent = new Intent(getActivity(), DataUsageCalculatorService.class);
                                        getActivity().startService(intent);
                                    } else {
                                        DataUsageCalculatorService.stopped = true;
                                    }
                                } else {
                                    DataUsageCalculatorService.stopped = true;
                                }
                                Intent appintent = getActivity().getPackageManager().getLaunchIntentForPackage(campaign.optString("packageName"));
                                startActivity(appintent);
                            } else if (status.equals("2")) {
                                AlertHelper.showSessionExpired(getActivity());
                            } else {
                                AlertHelper.showMessage(getActivity(), getString(R.string.something_wrong_msg), true);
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
     * Adds id to the key array and appends a copy of the campaign as its paired info object, with
     * data, last_data_count and isApp set to 0 and the display-only fields removed. The copy made
     * through toString leaves the offer object held in items unchanged. An id already in the key
     * array is left alone, though the record is still written back, and any failure is silently
     * ignored.
     */
    private void storeCampaign(final JSONObject campaign, final String id) {
        try {
            JSONObject info = new JSONObject(campaign.toString());
            JSONArray allData = new JSONArray(prefs.getCampaignData());
            JSONArray activeCamps;
            if (allData.length() > 0) {
                activeCamps = allData.getJSONArray(0);
            } else {
                activeCamps = new JSONArray();
                allData.put(activeCamps);
            }
            if (JsonArrayUtils.indexOf(id, activeCamps) == -1) {
                activeCamps.put(id);
                info.put("data", 0);
                info.put("last_data_count", 0);
                info.put("isApp", 0);
                info.remove("imageUrl");
                info.remove("data_size");
                info.remove("start_data");
                info.remove("start_camp");
                allData.put(info);
            }
            prefs.setCampaignData(allData.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Sends per-campaign usage to the server in encrypted form, and on status 1 resets the stored
     * counters; with reload true it then reloads the offer list. Nothing is sent, and no reload
     * happens, unless both tokens are at least 16 characters, because the first 16 characters of
     * each are passed to AesEncryptor.
     */
    private void uploadDataUsage(final boolean reload) {
        if (prefs.getAuthToken().length() >= 16 && prefs.getToken().length() >= 16) {
            ApiClient apiClient = new ApiClient();
            AesEncryptor encryptor = new AesEncryptor(prefs.getAuthToken().substring(0, 16),
                    prefs.getToken().substring(0, 16));
            String data = "";
            try {
                // Works on a freshly parsed copy: element 0, the key array, is dropped, and the
                // data values are reformatted only for sending, so the stored record is untouched
                // here.
                JSONArray allData = new JSONArray(prefs.getCampaignData());
                if (allData.length() > 0) {
                    allData = JsonArrayUtils.removeAt(0, allData);
                }
                for (int i = 0; i < allData.length(); i++) {
                    JSONObject campaign = allData.getJSONObject(i);
                    // The raw data counter is divided by 1024000 and formatted with at most two
                    // decimals, e.g. 1536000 becomes 1.5 and 2048000 becomes 2; a missing value
                    // gives 0.
                    float dataCount = campaign.optLong("data", 0) / 1024000f;
                    DecimalFormat df = new DecimalFormat("##.##");
                    campaign.put("data", df.format(dataCount));
                }
                data = allData.toString().trim();
                data = encryptor.encrypt(data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<NameValuePair> values = new ArrayList<>();
            values.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));
            values.add(new BasicNameValuePair("token", prefs.getToken()));
            values.add(new BasicNameValuePair("userId", prefs.getUserId()));
            values.add(new BasicNameValuePair("rArraydata", data.trim()));

            apiClient.postForm(getActivity(), prefs.getBaseUrl() + prefs.getDataUsageUrl(), values, new ResponseHandler() {
                @Override
                public void onResponse(String ret) {
                    if (getActivity() != null) {
                        if (ret != null) {
                            try {
                                JSONObject obj = new JSONObject(ret);
                                String status = obj.getString("status");
                                if (status.equals("1")) {
                                    try {
                                        // Rebuilds the record from the currently stored copy: each
                                        // campaign's data counter is reset to 0. Campaigns with
                                        // isApp 1 are dropped by removing their key from element 0
                                        // and not copying their info object, which keeps keys and
                                        // objects aligned.
                                        JSONArray allData = new JSONArray(prefs.getCampaignData());
                                        JSONArray freshAllData = new JSONArray();

                                        JSONArray activeCamps = new JSONArray();
                                        if (allData.length() > 0) {
                                            activeCamps = allData.getJSONArray(0);
                                            freshAllData.put(activeCamps);
                                        }

                                        // Starts at 1 because element 0 is the key array.
                                        for (int i = 1; i < allData.length(); i++) {
                                            JSONObject campaign = allData.getJSONObject(i);
                                            campaign.put("data", 0);
                                            if (campaign.optInt("isApp") == 1) {
                                                activeCamps = JsonArrayUtils.removeAt(JsonArrayUtils.indexOf(campaign.optString("campaignKey"), activeCamps), activeCamps);
                                                freshAllData.put(0, activeCamps);
                                            } else {
                                                freshAllData.put(campaign);
                                            }
                                        }
                                        prefs.setCampaignData(freshAllData.toString());
                                    } catch (Exception e) {
                                    }
                                } else if (status.equals("2")) {
                                    AlertHelper.showSessionExpired(getActivity());
                                }
                            } catch (Exception e) {
                                Logger2.logError(e.getMessage());
                            }
                        } else {
                            AlertHelper.showNoInternet(getActivity());
                        }
                        ((MainFragmentActivity) getActivity()).hideProgress();
                        // The reload runs whatever the upload's status was, as long as the
                        // activity is still attached.
                        if (reload) {
                            loadFreeDataOffers();
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles a refresh requested while the fragment was in the background: it uploads first, and
     * the upload's response then reloads the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            needsRefresh = false;
            uploadDataUsage(true);
        }
    }

    /**
     * When called with true, it uploads and then reloads if a refresh is pending, and otherwise
     * only reloads. It also hides the home page's other-offers text and, once per created view,
     * offers to open Settings when connected through a non-mobile network.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            if (needsRefresh) {
                needsRefresh = false;
                uploadDataUsage(true);
            } else {
                loadFreeDataOffers();
            }

            // homeFragment is set by the parent only after its pager has built the home page, so
            // it can still be null here.
            FrontPageFragment parent = ((FrontPageFragment) getParentFragment());
            if (parent != null && parent.homeFragment != null) {
                parent.homeFragment.otherOffersText.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();

            // Nothing is shown when there is no connection at all; only a live non-mobile
            // connection triggers the prompt.
            if (DeviceUtils.isNetworkConnected(getActivity()) && DeviceUtils.networkType != ConnectivityManager.TYPE_MOBILE && mobileDataPromptPending) {
                mobileDataPromptPending = false;
                // showHtmlDialog returns the dialog, its confirm button and its cancel button in
                // that order; the cancel button is made visible and both buttons are relabelled.
                ArrayList<Object> list = AlertHelper.showHtmlDialog(getActivity(), "You are currently not connected to the mobile data. Click Setting button to turn it on.");
                final Dialog dialog = (Dialog) list.get(0);
                Button ok = (Button) list.get(1);
                Button cancel = (Button) list.get(2);
                cancel.setVisibility(View.VISIBLE);
                ok.setText("Settings");
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
                cancel.setText("Cancel");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Binds offers from the fragment's items list to cards. It holds that same list instance, so
     * changes show up only after notifyDataSetChanged.
     */
    class FreeDataAdapter extends RecyclerView.Adapter<FreeDataAdapter.FreeDataViewHolder> {

        ArrayList<JSONObject> items = new ArrayList<>();
        /**
         * Kept as a field so the confirm listener created along with the dialog can dismiss it.
         */
        private CustomDialog dialog;

        public FreeDataAdapter(ArrayList<JSONObject> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(FreeDataViewHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public FreeDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        /**
         * Picks one of three card states: not installed shows the install layout, installed with
         * start_camp 1 shows progress, and installed but not started shows the reward text. Taps
         * follow the same three-way split.
         */
        public void bindItem(FreeDataViewHolder holder, final int position) {
            animateEntry(holder.card, position);
            final JSONObject campaign = items.get(position);
            // data_size is shown with an MB suffix, e.g. 100 gives 100MB.
            final String dataSize = campaign.optString("data_size") + "MB";
            holder.appName.setText(campaign.optString("appName").trim());
            holder.rewardText.setText("Get " + dataSize);
            if (campaign.optBoolean("isInstalledCheck")) {
                holder.installLayout.setVisibility(View.GONE);
                holder.triangle.setVisibility(View.VISIBLE);
                if (campaign.optInt("start_camp") == 1) {
                    holder.progress.setVisibility(View.VISIBLE);
                    holder.rewardText.setVisibility(View.INVISIBLE);
                    double lastDataCount = campaign.optDouble("use_data");
                    holder.description.setText(lastDataCount + "MB of " + dataSize + " added");
                    // Progress is use_data as a truncated percentage of data_size, e.g. 37.5 of
                    // 100 gives 37.
                    int dataProgress = (int) ((lastDataCount / campaign.optInt("data_size")) * 100);
                    holder.progress.setProgress(dataProgress);
                } else {
                    holder.progress.setVisibility(View.INVISIBLE);
                    holder.rewardText.setVisibility(View.VISIBLE);
                    holder.description.setText("Use " + dataSize + " & Get " + dataSize + " back");
                }
            } else {
                holder.installLayout.setVisibility(View.VISIBLE);
                holder.triangle.setVisibility(View.GONE);
                holder.progress.setVisibility(View.INVISIBLE);
                holder.rewardText.setVisibility(View.VISIBLE);
                holder.description.setText("Install & use to get " + dataSize + " back");
            }
            ImageLoader.getInstance().displayImage(campaign.optString("imageUrl"), holder.icon, imageOptions);
            holder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (campaign.optBoolean("isInstalledCheck")) {
                        if (campaign.optInt("start_camp") == 1) {
                            // Before a started campaign's app is reopened, the usage service is
                            // started only on mobile data; on another network or with no
                            // connection, its static stopped flag is set instead.
                            if (DeviceUtils.isNetworkConnected(getActivity())) {
                                if (DeviceUtils.networkType == ConnectivityManager.TYPE_MOBILE) {
                                    DataUsageCalculatorService.stopped = false;
                                    Intent intent = new Intent(getActivity(), DataUsageCalculatorService.class);
                                    getActivity().startService(intent);
                                } else {
                                    DataUsageCalculatorService.stopped = true;
                                }
                            } else {
                                DataUsageCalculatorService.stopped = true;
                            }
                            Intent appintent = getActivity().getPackageManager().getLaunchIntentForPackage(campaign.optString("packageName"));
                            if (appintent != null) {
                                startActivity(appintent);
                            }
                        } else {
                            // Confirming the dialog asks the server to start the campaign, and on
                            // success startCampaign records it and launches the app.
                            dialog = AlertHelper.showOfferDialog(getActivity(), campaign.optString("appName"), dataSize, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    startCampaign(campaign.optString("campaignKey"), campaign);
                                }
                            });
                        }
                    } else {
                        // Apps that are not installed open the offer detail page for this
                        // campaignKey, with needsDetails set.
                        CampaignInfo info = new CampaignInfo();
                        info.campaignKey = campaign.optString("campaignKey");
                        info.needsDetails = true;
                        OfferDetailFragment fragment = new OfferDetailFragment();
                        fragment.offer = info;
                        ((MainFragmentActivity) getActivity()).openFragment(fragment, true);
                    }
                }
            });
        }

        public FreeDataViewHolder createItemView(ViewGroup parent, int viewType) {
            View v = getActivity().getLayoutInflater().inflate(R.layout.custom_free_data, parent, false);
            return new FreeDataViewHolder(v);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class FreeDataViewHolder extends RecyclerView.ViewHolder {
            CardView card;
            ImageView icon;
            TextView description, rewardText, appName, installLabel;
            RelativeLayout installLayout;
            ProgressBar progress;
            ImageView triangle;

            public FreeDataViewHolder(View itemView) {
                super(itemView);
                card = (CardView) itemView.findViewById(R.id.parentCV);
                icon = (ImageView) itemView.findViewById(R.id.appIconIV);
                description = (TextView) itemView.findViewById(R.id.appDescTV);
                rewardText = (TextView) itemView.findViewById(R.id.rewardData);
                appName = (TextView) itemView.findViewById(R.id.appNameTV);
                progress = (ProgressBar) itemView.findViewById(R.id.dataProgress);
                installLabel = (TextView) itemView.findViewById(R.id.installTV);
                installLayout = (RelativeLayout) itemView.findViewById(R.id.installRL);
                triangle = (ImageView) itemView.findViewById(R.id.triangleIV);
            }
        }


        /**
         * Last position that started an entry animation; it starts at 0, so the card at position 0
         * never animates.
         */
        int lastAnimatedPosition = 0;

        /**
         * Animates only cards bound beyond the marker, i.e. while scrolling down, and a lower
         * position just moves the marker back. For example, after binding 5 and then 3, binding 4
         * animates again.
         */
        private void animateEntry(View view, int position) {
            if (position > lastAnimatedPosition) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_in);
                animation.setDuration(400);
                view.startAnimation(animation);
                lastAnimatedPosition = position;
            } else if (position < lastAnimatedPosition) {
                lastAnimatedPosition = position;
            }
        }
    }
}
