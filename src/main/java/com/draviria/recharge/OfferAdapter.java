/*
 * Feeds an expandable list in which each group row is a PageInfo from items, and its child rows
 * come from childItems under that page's type. Group taps either toggle the group open or hand the
 * page to the hosting HomeFragment. Child rows show a campaign or, for type 18, a social task.
 * Tapping a campaign records it as the saved task in UserSession, posts the click with device
 * details on a background thread, then opens the campaign's click URL or a market page.
 * selectedPosition tracks the one highlighted or expanded group, and reset() sets it and
 * lastPosition back to 0.
 */
package com.draviria.recharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AppState;
import com.draviria.recharge.utils.CampaignInfo;
import com.draviria.recharge.utils.PageInfo;
import com.draviria.recharge.utils.SocialTaskInfo;
import com.draviria.recharge.utils.UserSession;
import com.levelupstudio.recyclerview.ExpandableRecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OfferAdapter extends ExpandableRecyclerView.ExpandableAdapter {
    private Context context;
    private UserSession prefs;
    private ArrayList<PageInfo> items;
    /**
     * Child lists are keyed by PageInfo type, not by group index, so two groups with the same type
     * show the same children.
     */
    private LinkedHashMap<Integer, ArrayList<?>> childItems;
    private DisplayImageOptions imageOptions;
    private HomeFragment fragment;
    /**
     * Index of the highlighted group, or -1 when none; bindGroup reads it to set the selected
     * state, and the group click handler collapses it before selecting another group.
     */
    private int selectedPosition = -1;
    /**
     * Set to the index of the group last tapped once the list has had its first layout; reset()
     * puts it back to 0.
     */
    public int lastPosition;

    /**
     * The context is the fragment's activity, so the fragment must already be attached; later
     * casts to Activity and MainFragmentActivity depend on this. The image options show the header
     * drawable while loading and on failure, cache in memory and on disk, honour EXIF orientation
     * and fade in over 300 ms.
     */
    public OfferAdapter(HomeFragment fragment, ArrayList<PageInfo> items, LinkedHashMap<Integer, ArrayList<?>> childItems) {
        super();
        this.context = fragment.getActivity();
        this.items = items;
        this.childItems = childItems;
        this.fragment = fragment;
        this.prefs = new UserSession(context);
        lastPosition = 0;
        selectedPosition = 0;
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mojologo_header)
                     .showImageOnFail(R.drawable.mojologo_header)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /**
     * The casts in these two bind methods hold because every holder comes from createViewHolder,
     * which always returns an OfferViewHolder.
     */
    @Override
    protected void onBindGroupView(ExpandableRecyclerView.ExpandableViewHolder holder, int groupPosition) {
        bindGroup((OfferViewHolder) holder, groupPosition);
    }

    @Override
    protected void onBindChildView(ExpandableRecyclerView.ExpandableViewHolder holder, int groupPosition, int childPosition) {
        bindChild((OfferViewHolder) holder, groupPosition, childPosition);
    }

    @Override
    protected ExpandableRecyclerView.ExpandableViewHolder onCreateExpandableViewHolder(ViewGroup viewGroup, int viewType) {
        return createViewHolder(viewGroup, viewType);
    }

    /**
     * View type 0 inflates the group row layout and any other type the child row layout;
     * OfferViewHolder finds the matching set of views for the same type.
     */
    protected OfferViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View root;
        if (viewType == 0) {
            root = inflater.inflate(R.layout.task_row_layout, viewGroup, false);
        } else {
            root = inflater.inflate(R.layout.list_row_layout2, viewGroup, false);
        }
        return new OfferViewHolder(root, viewType);
    }

    /**
     * Every group uses view type 0 and every child type 1, which picks both the inflated layout
     * and the views bound in OfferViewHolder.
     */
    @Override
    protected int getGroupViewType(int groupPosition) {
        return 0;
    }

    @Override
    protected int getChildViewType(int groupPosition, int childPosition) {
        return 1;
    }

    /**
     * Returns the size of the list stored under the group's page type; a position out of range, or
     * a type absent from childItems, gives 0. For example, a group of type 18 with three entries
     * under key 18 reports 3.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        if (items.size() > groupPosition && groupPosition >= 0) {
            int type = items.get(groupPosition).getType();
            if (childItems.containsKey(type)) {
                return childItems.get(type).size();
            }
        }
        return 0;
    }

    /**
     * Unlike the -1 "none" value, this marks group 0 as selected again.
     */
    public void reset() {
        selectedPosition = 0;
        lastPosition = 0;
    }

    /**
     * Returns null when the group index is past the end or the type's list is too short; bindChild
     * then binds nothing for that row.
     */
    public Object getChild(int groupPosition, int childPosition) {
        if (getGroupCount() > groupPosition) {
            PageInfo page = getGroup(groupPosition);
            int type = page.getType();
            if (childItems.containsKey(type) && childItems.get(type).size() > childPosition) {
                return childItems.get(type).get(childPosition);
            }
        }
        return null;
    }

    /**
     * For type 18 the child is cast to SocialTaskInfo, for any other type to CampaignInfo, so
     * childItems must hold the matching class under each type key. Both branches set the
     * visibility of the reward, app, data and retention views, because holders are recycled
     * between campaign and social rows.
     */
    protected void bindChild(OfferViewHolder holder, final int groupPosition, final int childPosition) {
        CampaignInfo campaignInfo = null;
        SocialTaskInfo socialInfo = null;
        // These start empty so that a social row sets blank description text rather than null.
        String title = "", reward = "", desc = "", imageUrl = "";
        if (items.size() > groupPosition) {
            final int type = items.get(groupPosition).getType();
            final Object obj = getChild(groupPosition, childPosition);
            if (obj != null) {
                if (type == 18) {
                    socialInfo = (SocialTaskInfo) obj;
                } else {
                    campaignInfo = (CampaignInfo) obj;
                }
                // Final copies let the click listener capture whichever of the two was set; the
                // other one stays null.
                final CampaignInfo campaign = campaignInfo;
                final SocialTaskInfo social = socialInfo;
                if (campaign != null) {
                    title = campaign.title;
                    reward = campaign.rewardAmount;
                    desc = campaign.description;
                    imageUrl = campaign.imageUrl;
                    holder.rewardText.setVisibility(View.VISIBLE);
                    holder.appText.setVisibility(View.VISIBLE);
                    // The free label shows only when freeText is not blank and freeEnabled is
                    // exactly "1"; for example, freeText "1GB" with freeEnabled "1" shows "GET 1GB
                    // FREE".
                    if ((campaign.freeText.trim().length() > 0) && (campaign.freeEnabled.equals("1"))) {
                        holder.dataText.setVisibility(View.VISIBLE);
                        holder.dataText.setText("GET " + campaign.freeText + " FREE");
                    } else holder.dataText.setVisibility(View.GONE);

                    if (campaign.showRetention) {
                        holder.retentionText.setVisibility(View.VISIBLE);
                        holder.retentionText.setText(campaign.retentionLabel);
                    } else holder.retentionText.setVisibility(View.GONE);

                    // When the saved task status is "start" and the saved campaign key equals this
                    // campaign's id, the button shows the open label padded with spaces instead of
                    // the campaign's button text.
                    if ("start".equals(prefs.getTaskStatus()) && TextUtils.equals(prefs.getCampaignKey(), campaign.campId))
                        holder.selectButton.setText(" " + context.getString(R.string.open) + " ");
                    else holder.selectButton.setText(campaign.buttonText);

                    // Type 16 overrides both choices above: the retention text is hidden and the
                    // button always shows the open label.
                    if (type == 16) {
                        holder.retentionText.setVisibility(View.GONE);
                        holder.selectButton.setText(context.getString(R.string.open));
                    }
                } else if (social != null) {
                    title = social.title;
                    reward = "";
                    // Social tasks carry their icon address in this field
                    imageUrl = social.description;
                    holder.selectButton.setText(context.getString(R.string.open));
                    holder.retentionText.setVisibility(View.GONE);
                    holder.rewardText.setVisibility(View.GONE);
                    holder.appText.setVisibility(View.GONE);
                    holder.dataText.setVisibility(View.GONE);
                }
                // Title may be null, so it falls back to empty before trimming.
                final String finalTitle = title != null ? title : "";
                holder.detailsText.setText(finalTitle.trim());
                holder.appText.setText(desc);

                // A currency name that is neither empty nor equal, ignoring case, to the literal
                // compared here is shown as a prefix, parsed as HTML. Otherwise the coin drawable
                // is placed to the left of the plain reward.
                if (!prefs.getCurrencyName().equalsIgnoreCase("mojo") && !prefs.getCurrencyName().equals("")) {
                    holder.rewardText.setText(Html.fromHtml(prefs.getCurrencyName() + " " + reward));
                } else {
                    holder.rewardText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.menu_coin), null, null, null);
                    holder.rewardText.setText(reward);
                }

                // Each tap first reports the group's page name through postAction and then routes
                // by type: 18 goes to the social screen, 1 to the offer detail screen, and any
                // other type launches the campaign directly.
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String currentTaskId = "";
                        if (campaign != null) {
                            currentTaskId = campaign.taskId;
                        }
                        postAction(items.get(groupPosition).name);
                        if (type == 18) {
                            // shareType values 1 to 4 each set a network string, and any other
                            // value leaves SocialTasksFragment.socialType unchanged, while
                            // loginType is set every time.
                            switch (social.shareType) {
								case 1:
									SocialTasksFragment.socialType = "facebook";
									break;
								case 2:
									SocialTasksFragment.socialType = "twitter";
									break;
								case 3:
									SocialTasksFragment.socialType = "gplus";
									break;
								case 4:
									SocialTasksFragment.socialType = "share";
									break;
								default:
									break;
							}
                            SocialTasksFragment.loginType = social.shareType;
                            ((MainFragmentActivity) context).openFragment(new SocialTasksFragment(), true);
                        } else {
                            // A saved task blocks starting a different one. The toast shows unless
                            // this campaign's taskId equals the saved task package.
                            if (prefs.hasSavedTask() && !TextUtils.equals(currentTaskId, prefs.getTaskPackage())) {
                                Toast.makeText(context, context.getString(R.string.complete_current_task), Toast.LENGTH_LONG).show();
                            } else {
                                if (type == 1) {
                                    OfferDetailFragment fragment = new OfferDetailFragment();
                                    fragment.offer = campaign;
                                    ((MainFragmentActivity) context).openFragment(fragment, true);
                                } else {
                                    // The click id joins the user id, campaign id, current time in
                                    // milliseconds and a string resource with hyphens, so repeated
                                    // taps give different ids. It is stored before the thread
                                    // below reads it.
                                    String clickid = prefs.getUserId() + "-" + campaign.campId + "-" + System
                                            .currentTimeMillis() + "-" + context.getString(R.string.mojo_clone_number);
                                    prefs.setClickId(clickid);
                                    // Task details are written only when no task is saved, so a
                                    // matching saved task keeps its stored app name, description,
                                    // key and reward. Float.parseFloat throws on a non-numeric
                                    // reward, which stops the handler before the report thread and
                                    // the launch.
                                    if (!prefs.hasSavedTask()) {
                                        prefs.setTaskPackage(campaign.taskId);
                                        prefs.setAppName(campaign.appName);
                                        prefs.setAppDesc(campaign.appDesc);
                                        prefs.setCampaignKey(campaign.campId);
                                        float curReward = Float.parseFloat(campaign.reward);
                                        prefs.setTaskReward(curReward);
                                    }
                                    // Reports the click together with device details to the server
                                    new Thread(new Runnable() {
                                        // Runs off the UI thread because the HTTP call blocks. The
                                        // response body is read and discarded, and any exception
                                        // is only printed.
                                        public void run() {
                                            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                            String model = Build.MODEL;
                                            String manufacturer = Build.MANUFACTURER;
                                            String imei = telephonyManager.getDeviceId();
                                            // If getDeviceId returns null, the secure Android ID
                                            // is sent under the same imei key.
                                            if (imei == null) {
                                                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                                            }
                                            // An empty SIM country falls back to the country of
                                            // the current locale.
                                            String countryCode = telephonyManager.getSimCountryIso();
                                            if (countryCode == "" || countryCode.length() == 0) {
                                                countryCode = context.getResources().getConfiguration().locale.getCountry();
                                            }

                                            List<NameValuePair> params = new ArrayList<>();
                                            params.add(new BasicNameValuePair("deviceName", manufacturer));
                                            params.add(new BasicNameValuePair("deviceModel", model));
                                            params.add(new BasicNameValuePair("imei", imei));
                                            params.add(new BasicNameValuePair("userId", prefs.getUserId()));
                                            // campId and status are read back from UserSession
                                            // rather than from campaign, so they carry whatever
                                            // the session holds when the thread runs.
                                            params.add(new BasicNameValuePair("campId", prefs.getCampaignKey()));
                                            params.add(new BasicNameValuePair("location", countryCode));
                                            params.add(new BasicNameValuePair("status", prefs.getTaskStatus()));
                                            params.add(new BasicNameValuePair("token", prefs.getToken()));
                                            params.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));
                                            // uniqueId is sent only when a click id is stored, and
                                            // the handler stored one just before starting this
                                            // thread.
                                            if (!prefs.getClickId().equals("")) {
                                                params.add(new BasicNameValuePair("uniqueId", prefs.getClickId()));
                                            }
                                            try {
                                                HttpClient httpClient = new DefaultHttpClient();
                                                HttpPost httpPost = new HttpPost(prefs.getBaseUrl() + prefs.getStartTaskPath());
												httpPost.setEntity(new UrlEncodedFormEntity(params));
                                                HttpResponse response = httpClient.execute(httpPost);
                                                EntityUtils.toString(response.getEntity());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }).start();
                                    // A non-empty clickUrl has the click id substituted for both
                                    // {click_id} and [click_id] and the advertising id for
                                    // {google_aid}. For example, "...?c={click_id}" becomes
                                    // "...?c=" followed by the id built above. launchType 1 opens
                                    // the result with an ACTION_VIEW intent, and any other value
                                    // passes it to AppState.loadUrl.
                                    if (campaign.clickUrl.length() > 0) {
                                        try {
                                            String url = campaign.clickUrl.replace("{click_id}", prefs.getClickId())
                                                    .replace("[click_id]", prefs.getClickId()).replace("{google_aid}", prefs.getAdvertisingId());
                                            Uri uri = Uri.parse(url);
                                            if (campaign.launchType == 1) {
                                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                                context.startActivity(i);

                                            } else {
                                                AppState.getInstance(context).loadUrl(url);
                                            }
                                        } catch (Exception ex) {
                                            Toast.makeText(context, context.getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        // Here the saved package always equals this campaign's
                                        // taskId, because the check above lets through only a
                                        // matching saved task, or a case with no saved task where
                                        // the package was just set.
                                        Uri uri = Uri.parse("market://details?id=" + prefs.getTaskPackage());
                                        try {
                                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                                            context.startActivity(viewIntent);
                                        } catch (Exception ex) {
                                            Toast.makeText(context, context.getString(R.string.something_wrong_msg), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                // rowIcon exists only on child-type holders. An empty image URL clears the icon
                // a recycled row may still show.
                if (holder.rowIcon != null) {
                    if (imageUrl != null && imageUrl.trim().length() > 0) {
                        ImageLoader.getInstance().displayImage(imageUrl, holder.rowIcon, imageOptions);
                    } else {
                        holder.rowIcon.setImageDrawable(null);
                    }
                }
            }
        }
    }

    /**
     * Returns null past the end; bindGroup then binds nothing, leaving the recycled row's views as
     * they were.
     */
    public PageInfo getGroup(int groupPosition) {
        if (items.size() > groupPosition) {
            return items.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    /**
     * Every group reports id 0, so ids do not distinguish groups.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Highlights the row when its index is selectedPosition, and passes the value returned by
     * page.getTitle() to the image loader as the icon URI.
     */
    protected void bindGroup(final OfferViewHolder holder, final int groupPosition) {
        final PageInfo page = getGroup(groupPosition);
        if (page != null) {
            if (selectedPosition == groupPosition) {
                holder.dummyLayout.setSelected(true);
                holder.arrowIcon.setSelected(true);
            } else {
                holder.dummyLayout.setSelected(false);
                holder.arrowIcon.setSelected(false);
            }
            holder.descText.setText(page.subtitle);
            ImageLoader.getInstance().displayImage(page.getTitle(), holder.offerIcon, imageOptions);

            holder.taskRowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored unless recyclerView.isFirstLayoutPassed() returns true.
                    if (fragment.recyclerView.isFirstLayoutPassed()) {
                        // The type is read from the static UserSession.pageList, which is this
                        // adapter's items.
                        int type = UserSession.pageList.get(groupPosition).getType();
                        // Types other than 1, 16 and 18 do not expand: the previously selected
                        // group is collapsed and the fragment opens the page. Types 1, 16 and 18
                        // toggle this group's expansion instead.
                        if (type != 1 && type != 16 && type != 18) {
                            if (selectedPosition >= 0 && selectedPosition != groupPosition) {
                                fragment.recyclerView.collapseGroup(selectedPosition);
                            }
                            fragment.openTask(UserSession.pageList, groupPosition);
                            selectedPosition = groupPosition;
                        } else {
                            // The toast is only a notice; the toggle below still runs for a type
                            // with no entry in pageTypes.
                            if (!UserSession.pageTypes.containsKey(type)) {
                                Toast.makeText(context, context.getString(R.string.no_data_found), Toast.LENGTH_SHORT).show();
                            }
                            RelativeLayout offersLayout = (RelativeLayout) v;
                            // The old selection is collapsed first, even when it is this group, so
                            // a second tap on an expanded group leaves it collapsed and sets
                            // selectedPosition to -1. For example, tapping group 2 twice expands
                            // it, then collapses it and clears the selection.
                            if (selectedPosition >= 0) {
                                fragment.recyclerView.collapseGroup(selectedPosition);
                                notifyDataSetChanged();
                            }
                            if (holder.dummyLayout.isSelected()) {
                                holder.dummyLayout.setSelected(false);
                                holder.arrowIcon.setSelected(false);
                                // The tapped view is cast to RelativeLayout, and its second
                                // child's selected state is kept in step with dummyLayout.
                                offersLayout.getChildAt(1).setSelected(false);
                                selectedPosition = -1;
                            } else {
                                fragment.recyclerView.expandGroup(groupPosition);
                                notifyDataSetChanged();
                                holder.dummyLayout.setSelected(true);
                                offersLayout.getChildAt(1).setSelected(true);
                                selectedPosition = groupPosition;
                            }
                        }
                        lastPosition = groupPosition;
                    }
                }
            });
        }
    }

    /**
     * Posts the page name with the user id and both tokens to the action path; the handler's empty
     * onResponse discards the reply.
     */
    private void postAction(final String pageName) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("userId", prefs.getUserId()));
        params.add(new BasicNameValuePair("type", pageName));
        params.add(new BasicNameValuePair("token", prefs.getToken()));
        params.add(new BasicNameValuePair("auth_token", prefs.getAuthToken()));
        ApiClient api = new ApiClient();
        api.postForm(context, prefs.getBaseUrl() + prefs.getActionPath(), params, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
            }
        });
    }

    /**
     * Holds the views of either layout. Type 0 finds only the group views and any other type only
     * the child views, so the other set stays null; this is why bindChild checks rowIcon for null.
     */
    public static class OfferViewHolder extends ExpandableRecyclerView.ExpandableViewHolder {
        RelativeLayout taskRowLayout, dummyLayout;
        ImageView offerIcon, arrowIcon, rowIcon;
        TextView descText, rewardText, dataText, detailsText, selectButton, appText, retentionText;
        LinearLayout parentLayout;

        public OfferViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 0) {
                taskRowLayout = (RelativeLayout) itemView.findViewById(R.id.taskRowRL);
                dummyLayout = (RelativeLayout) itemView.findViewById(R.id.dummyRL);
                offerIcon = (ImageView) itemView.findViewById(R.id.offerwallIV);
                arrowIcon = (ImageView) itemView.findViewById(R.id.arrowIV);
                descText = (TextView) itemView.findViewById(R.id.descTV);
            } else {
                rewardText = (TextView) itemView.findViewById(R.id.tvreward);
                dataText = (TextView) itemView.findViewById(R.id.dataTV);
                detailsText = (TextView) itemView.findViewById(R.id.tvDetails);
                selectButton = (TextView) itemView.findViewById(R.id.btSelect);
                rowIcon = (ImageView) itemView.findViewById(R.id.row_icon);
                appText = (TextView) itemView.findViewById(R.id.tvApp);
                retentionText = (TextView) itemView.findViewById(R.id.retentionTV);
                parentLayout = (LinearLayout) itemView.findViewById(R.id.parentLL);
            }
        }
    }
}
