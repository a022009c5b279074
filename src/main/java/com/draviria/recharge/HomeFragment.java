/*
 * Shows the offer groups held in the static UserSession.pageList in an expandable list, fetching
 * them from the server on resume when the list is empty. After a fetch or on resume it expands
 * group 0. A floating "other offers" label in the activity fades out or shows as the user scrolls,
 * and tapping it scrolls past the expanded group. Choosing an offer goes through openTask, which
 * reports the offer name, blocks the list behind a progress indicator for five seconds and
 * dispatches on the offer's type to an activity helper, a web view fragment or an ad SDK. The
 * static pendingTaskType lets an offer type be opened once the next fetch completes, and the
 * activity's specialCampaignPending flag diverts onResume to a campaign request. NativeX callbacks
 * chain session creation, ad fetch and ad display.
 */
package com.draviria.recharge;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aarki.Aarki;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.woobi.Woobi;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AdConfig;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.CampaignInfo;
import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.ResponseParser;
import com.draviria.recharge.utils.UserSession;
import com.levelupstudio.recyclerview.ExpandableRecyclerView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements the NativeX session and ad event listeners so that openTask case 20 can pass this
 * fragment as the callback for the session, the fetch and the display.
 */
public class HomeFragment extends DestroyAwareFragment implements View.OnClickListener,
        com.nativex.monetization.listeners.SessionListener, com.nativex.monetization.listeners.OnAdEventV2 {

    public ExpandableRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    public TextView otherOffersText;
    private UserSession session;
    /**
     * Row count refreshed from computeItemCount on every scroll event and read only inside the
     * scroll listener.
     */
    private int itemCount;
    private OfferAdapter adapter;
    /**
     * Offer type to open after the next successful offer fetch, with -1 meaning none. Being
     * static, it is shared by every instance. A value above zero also makes onResume empty the
     * page list so that a fresh fetch runs. It is reset to -1 after each attempt, whether or not a
     * match was found.
     */
    public static int pendingTaskType = -1;

    /**
     * The framework re-creates fragments through this public no-argument constructor, so all setup
     * happens in onCreateView and onResume.
     */
    public HomeFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.task_frag, null);

        session = new UserSession(getActivity());

        recyclerView = (ExpandableRecyclerView) rootView.findViewById(R.id.list1);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built over the shared static lists, so fetchOffers refreshes it with
        // notifyDataSetChanged rather than building a new adapter.
        adapter = new OfferAdapter(this, UserSession.pageList, UserSession.pageTypes);
        recyclerView.setExpandableAdapter(adapter);

        // The label is looked up in the host activity's layout, not in rootView, so the activity's
        // views must already exist when this runs. It starts hidden here and is shown later by
        // scrolling, a fetch, onResume or setMenuVisibility.
        otherOffersText = (TextView) getActivity().findViewById(R.id.otherOffersTV);
        hideOtherOffers();
        otherOffersText.setOnClickListener(this);

        setupScrollListener();

        // From Lollipop on, nested scrolling is enabled and an 8 pixel bottom margin is written
        // into the existing layout params in place. The change applies when the view is first laid
        // out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(true);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            params.setMargins(0, 0, 0, 8);
        }

        return rootView;
    }

    private void setupScrollListener() {

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

               // Recomputed on each event because the expanded group, and so its child count, can
               // change between scrolls.
               itemCount = computeItemCount();

                int firstVisible = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                // At the top the label always shows. Otherwise it hides when the rows from the
                // first visible one to the end are fewer than the visible span plus the group
                // count. Example: 5 groups and 10 children give itemCount 15. With rows 6 to 9
                // visible, 15-6=9 is not below 3+5=8, so the label shows. With rows 9 to 12
                // visible, 15-9=6 is below 8, so it hides.
                if (firstVisible == 0) {
                    showOtherOffers();
                } else if (itemCount - firstVisible < (lastVisible - firstVisible + UserSession.pageList.size())) {
                    hideOtherOffers();
                } else {
                    showOtherOffers();
                }

            }
        });
    }

    /**
     * Counts the group rows plus the children of the group at adapter.lastPosition, or only the
     * groups when lastPosition is negative. Example: 4 groups with 6 children under lastPosition
     * give 10.
     */
    private int computeItemCount() {
        int count = UserSession.pageList.size();

        if (adapter.lastPosition >= 0) {
            count += adapter.getChildrenCount(adapter.lastPosition);
        }

        return count;

    }

    public void hideOtherOffers() {
        // Fade out over 500 ms. The label stays VISIBLE during the animation and becomes GONE only
        // when it ends. A fade already running, or a hidden label, is left as it is.
        if (otherOffersText.getVisibility() != View.VISIBLE || otherOffersText.getAnimation() != null) return;
        // The duration set below replaces whatever duration the platform fade resource carries.
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                otherOffersText.setVisibility(View.GONE);
            }
        });

        otherOffersText.startAnimation(fadeOut);
    }

    public void showOtherOffers() {
        // Showing is immediate, with no animation. A fade out still running is cleared first, so
        // its end does not hide the label again.
        otherOffersText.clearAnimation();
        otherOffersText.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.otherOffersTV:
                // Scrolls toward the position equal to the group count plus the children of
                // adapter.lastPosition, which lies past that group's children, near the list end.
                int position = computeItemCount();
                recyclerView.smoothScrollToPosition(position);
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The cast and call are wrapped so that a null activity or a host of another type does not
        // throw out of onPause.
        try {
            ((MainFragmentActivity) getActivity()).hideProgress();
        } catch (Exception ignored) {
        }
    }


    /**
     * Posts the user id and both tokens to the offer endpoint with the progress shown. The reply
     * then leads to a no-connection alert, a status alert, or a refreshed adapter followed either
     * by the pending offer or by a delayed expansion of group 0.
     */
    private void fetchOffers() {
        ((MainFragmentActivity) getActivity()).showProgress();

        ArrayList<NameValuePair> formParams = new ArrayList<>();

        formParams.add(new BasicNameValuePair("userId", session.getUserId()));
        formParams.add(new BasicNameValuePair("token", session.getToken()));
        formParams.add(new BasicNameValuePair("auth_token", session.getAuthToken()));


        session.setLoading(false);

        ApiClient apiClient = new ApiClient();
        apiClient.postForm(getActivity(), session.getBaseUrl() + session.getOfferEndpoint(), formParams, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                // Every step needs the activity, so a reply that arrives after detachment is
                // dropped and the progress is not hidden here; onPause and cleanup hide it
                // instead.
                if (getActivity() != null) {

                    if (response == null) {
                        // request failed, probably no internet connection
                        try {
                            AlertHelper.showNoInternet(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // response wasn't null, proceed to parse response
                        ResponseParser responseParser = new ResponseParser();
                        if (response != null) {
                            // response from server not null, check if context is not null
                            if (getActivity() != null) {

                                responseParser.parsePages(response, getActivity());
                                // Status "2" shows the session-expired alert and "0" shows the
                                // session's stored message. Any other status is handled as
                                // success.
                                if (responseParser.status.equals("2")) {
                                    AlertHelper.showSessionExpired(getActivity());
                                } else if (responseParser.status.equals("0")) {
                                    AlertHelper.showMessage(getActivity(), session.getMessage(), false);
                                } else {

                                    adapter.notifyDataSetChanged();
                                    boolean processedPending = false;

                                    // pendingTaskType holds an offer type, not a list position.
                                    // It is matched against getType(), and only the first match is
                                    // opened.
                                    if (pendingTaskType >= 0) {
                                        int index = 0;

                                        for (com.draviria.recharge.utils.PageInfo info : UserSession.pageList) {
                                            if (pendingTaskType == info.getType()) {
                                                processedPending = true;
                                                // The index is the entry's position in the shared
                                                // list, so openTask and its delayed check both read
                                                // this same entry.
                                                openTask(UserSession.pageList, index);
                                                break;
                                            }
                                            index++;
                                        }
                                        pendingTaskType = -1;
                                    }
                                    if (!processedPending) {
                                        // Runs only when no pending offer was opened, so opening
                                        // that offer is not followed by a group expansion. Group 0
                                        // is expanded and the label shown 1500 ms later.
                                        recyclerView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                recyclerView.expandGroup(0);

                                                // show text indicating more offers
                                                otherOffersText.setVisibility(View.VISIBLE);
                                            }
                                        }, 1500);
                                    }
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
                    ((MainFragmentActivity) getActivity()).hideProgress();
                }
            }
        });
    }


    /**
     * Each resume first resets the adapter and then takes one path. A pending special campaign is
     * fetched, with its flag cleared first so that it runs once. A null or empty page list
     * triggers fetchOffers. Otherwise group 0 is expanded at once, and the label is shown only
     * while the front page pager is on page 0.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Emptying the list when a type is pending forces the fetch branch below, unless a special
        // campaign is pending, so the pending type is matched against fresh data.
        if (pendingTaskType > 0) {
            UserSession.pageList.removeAll(UserSession.pageList);
        }
        if(adapter!=null) {
            adapter.reset();
        }
        if (MainFragmentActivity.specialCampaignPending) {
            MainFragmentActivity.specialCampaignPending = false;
            fetchSpecialCampaign();
        }
        else if (UserSession.pageList == null) {
            fetchOffers();
        }
        else if (UserSession.pageList != null && UserSession.pageList.size() ==0) {
            fetchOffers();
        }
        else if (UserSession.pageList != null && UserSession.pageList.size() > 0) {
            recyclerView.expandGroup(0);
            if (FrontPageFragment.pager != null && FrontPageFragment.pager.getCurrentItem() == 0) {
                // show text indicating more offers
                otherOffersText.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * Posts the user id, LoginActivity's campaign id and both tokens to the special campaign path,
     * with no progress indicator. On status 1 it builds a CampaignInfo from the session's special
     * getters and the static header, footer and banner URLs, then opens it in an
     * OfferDetailFragment. Status 0 toasts the session message, and any other status toasts the
     * already-completed text.
     */
    private void fetchSpecialCampaign() {

        ArrayList<NameValuePair> formParams = new ArrayList<>();

        formParams.add(new BasicNameValuePair("ciruserId", session.getUserId()));
        formParams.add(new BasicNameValuePair("campId", LoginActivity.campaignId));
        formParams.add(new BasicNameValuePair("token", session.getToken()));
        formParams.add(new BasicNameValuePair("auth_token", session.getAuthToken()));



        ApiClient apiClient = new ApiClient();
        apiClient.postForm(getActivity(), session.getBaseUrl() + "mojo/special_camp.json", formParams, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                ResponseParser responseParser = new ResponseParser();
                if (getActivity() != null) {
                    int status = responseParser.parseCode(response, getActivity());
                    if (status == 1) {
                        CampaignInfo campaignInfo = new CampaignInfo();

                        campaignInfo.appName = session.getSpecialName();
                        campaignInfo.campaignKey = session.getSpecialCampaignKey();
                        // Concatenating with an empty string turns the amount into the text the
                        // reward field holds.
                        campaignInfo.reward = session.getSpecialAmount() + "";
                        campaignInfo.appDesc = session.getSpecialDescription();
                        campaignInfo.imageUrl = session.getSpecialImageUrl();

                        campaignInfo.headerUrl = UserSession.headerUrl;
                        campaignInfo.footerUrl = UserSession.footerUrl;
                        campaignInfo.bannerUrl = UserSession.bannerUrl;

                        campaignInfo.needsDetails = true;

                        OfferDetailFragment offerDetailFragment = new OfferDetailFragment();
                        offerDetailFragment.offer = campaignInfo;

                        ((MainFragmentActivity) getActivity()).openFragment(offerDetailFragment, true);

                    } else if (status == 0) {
                        Toast.makeText(getActivity(), session.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.sorry_task_already_completed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Shows the progress, disables the list, reports the offer's name and then dispatches on its
     * type. A type with no case gets only the report and the delayed re-enable. The list and index
     * are captured for the delayed runnable, so the list must still hold that index five seconds
     * later.
     */
    public void openTask(final ArrayList<com.draviria.recharge.utils.PageInfo> list, final int index) {

        ((MainFragmentActivity) getActivity()).showProgress();
        recyclerView.setEnabled(false);

        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // unless the offer is of type 13, hide the progress and enable the offer list again
                if (getActivity() != null) {
                    // Type 13 is left out of the re-enable, so after it the list stays disabled
                    // and the progress stays until onPause or cleanup hides it.
                    if (list.get(index).getType() != 13) {
                        ((MainFragmentActivity) getActivity()).hideProgress();
                        recyclerView.setEnabled(true);
                    }
                }
            }
        }, 5000);


        // The report is sent before the dispatch, so it goes out even for types with no case
        // below.
        reportOfferType(list.get(index).name);
        MainFragmentActivity mainActivity = (MainFragmentActivity) getActivity();
        // Supplies the placement and app ids for the SDK cases below.
        AdConfig adConfig = new AdConfig(getActivity());

        switch (list.get(index).getType()) {


            // Case 4 calls two activity helpers in a row, a video ad and then the offer wall; case
            // 23 pairs the same video ad with the secondary wall.
            case 4:
                mainActivity.showFyberVideoAd();
                mainActivity.showFyberOfferWall();
                break;


            // Unlike cases 13 and 21, no URL or flags are set here, so the web view fragment keeps
            // its own defaults.
            case 6:
                WebViewFragment2 offerWall = new WebViewFragment2();
                mainActivity.hideMainViews();
                mainActivity.openFragment(offerWall, true);
                break;


            case 11:

                mainActivity.showAarkiOffers();
                Aarki.showAds(getActivity(), adConfig.getAarkiPlacementId(), new Aarki.AarkiListener() {
                    @Override
                    public void onFinished(Aarki.Status aarkiResult) {
                        if (aarkiResult == Aarki.Status.OK || aarkiResult != Aarki.Status.AppNotRegistered) {
                        }
                    }
                });

                break;

            case 13:
                offerWall = new WebViewFragment2();
                // The URL is a session prefix, then the user id, a dash and the clone number
                // string, for example prefix + "42-7" for user 42 and a clone string of 7. The
                // same "userId-clone" suffix is the user identifier given to the SDKs in cases 17,
                // 19 and 20.
                offerWall.url = session.getMojoPrefix() + session.getUserId() + "-" + getActivity().getString(R.string.mojo_clone_number);
                offerWall.directLoad = true;
                mainActivity.hideMainViews();
                mainActivity.openFragment(offerWall, true);
                break;

            case 17:

                // The SDK is initialised with the application context every time this offer is
                // opened, right before its offers are shown.
                ly.persona.sdk.OfferWallSdk.init(getActivity().getApplicationContext(), adConfig.getPersonalHash(), session.getUserId() + "-" + getActivity().getString(R.string.mojo_clone_number));
                ly.persona.sdk.OfferWallSdk.showOffers();
                break;

            case 19:
                // Woobi is initialised each time with a null second argument before its offers are
                // shown for the same user identifier.
                Woobi.init(getActivity(), null);
                Woobi.showOffers(getActivity(), adConfig.getWoobiAppId(), session.getUserId() + "-" + getActivity().getString(R.string.mojo_clone_number));
                break;



            case 20:
                // This only starts a session. createSessionCompleted then fetches an ad, and
                // onEvent shows it on FETCHED, with this fragment as the listener at each step.
                com.nativex.monetization.MonetizationManager.createSession(getActivity().getApplicationContext(), adConfig.getNativexAppId(), session.getUserId() + "-" + getActivity().getString(R.string.mojo_clone_number), this);
                break;

            case 21:
                offerWall = new WebViewFragment2();
                offerWall.url = session.getMojoAltPrefix() + session.getUserId() + "-" + getActivity().getString(R.string.mojo_clone_number);
                // Same as case 13 but built from the alternate prefix, and the web view also
                // clears its history on back.
                offerWall.directLoad = true;
                offerWall.clearHistoryOnBack = true;
                mainActivity.hideMainViews();
                mainActivity.openFragment(offerWall, true);
                break;

            case 23:
                mainActivity.showFyberVideoAd();
                mainActivity.showSecondaryOfferWall();
                break;
        }
    }


    @Override
    public void createSessionCompleted(boolean success, boolean isOfferWallEnabled, String sessionId) {
        if (getActivity() != null) {
            // Once the session is created, an ad is fetched for the main menu placement.
            // Otherwise the user is told to retry.
            if (success) {
                com.nativex.monetization.MonetizationManager.fetchAd(getActivity(), com.nativex.monetization.enums.NativeXAdPlacement.Main_Menu_Screen, this);
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Server busy, Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onEvent(com.nativex.monetization.enums.AdEvent adEvent, com.nativex.monetization.mraid.AdInfo adResponse, String errorMessage) {

        switch (adEvent) {
            // An ad is shown only after FETCHED. NO_AD and ERROR only report to the user. Each acts
            // only if the fragment is still attached.
            case FETCHED:
                if (getActivity() != null) {
                    com.nativex.monetization.MonetizationManager.showReadyAd(getActivity(), com.nativex.monetization.enums.NativeXAdPlacement.Main_Menu_Screen, this);
                }
                break;

            case NO_AD:
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "No ad to show.", Toast.LENGTH_LONG).show();
                }
                break;

            case ERROR:
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }


    /**
     * Posts the user id, the given name as "type" and both tokens to the tracking endpoint. The
     * empty handler means the reply and any failure are ignored, and nothing waits on the request.
     */
    private void reportOfferType(String eventName) {
        ArrayList<NameValuePair> formParams = new ArrayList<>();

        formParams.add(new BasicNameValuePair("userId", session.getUserId()));
        formParams.add(new BasicNameValuePair("type", eventName));
        formParams.add(new BasicNameValuePair("token", session.getToken()));
        formParams.add(new BasicNameValuePair("auth_token", session.getAuthToken()));

        ApiClient apiClient = new ApiClient();
        apiClient.postForm(getActivity(), session.getBaseUrl() + session.getTrackEndpoint(), formParams, new ResponseHandler() {

            @Override
            public void onResponse(String response) {

            }
        });

    }

    /**
     * Shows the label at once, without the fade, whenever the menu is made visible, as pager
     * adapters do for the current page. The null check covers calls made before onCreateView
     * assigns the label. Hiding is left to the scroll listener.
     */
    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            if (otherOffersText != null) {
                otherOffersText.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void cleanup() {
        try {
            ((MainFragmentActivity) getActivity()).hideProgress();
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The memory cache is cleared again on destroy, and any exception from the loader is
            // ignored.
            ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception ignored) {
        }
    }
}
