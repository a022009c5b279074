/*
 * Shows a vertical list of deals fetched from a remote offers feed, and shows a message card in
 * place of the list when the feed reports failure or returns no offers. onCreateView builds the
 * views and the deals list that the fragment and its adapter share. setMenuVisibility calls
 * loadDeals when the page becomes visible while that list is empty. loadDeals refills the shared
 * list in place, so notifyDataSetChanged is enough to redraw it. Each row reads merchant and price
 * details from a nested JSON string and opens a details fragment when tapped.
 */
package com.draviria.recharge;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls for progress and navigation cast getActivity() to MainFragmentActivity, so the fragment
 * must be hosted by that activity.
 */
public class DealsFragment2 extends DestroyAwareFragment {
    private CardView emptyCard;
    private RecyclerView dealsList;
    private TextView messageText;

    private DealsAdapter adapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place; assigning
     * a new list here would leave the adapter showing the old one.
     */
    private ArrayList<JSONObject> deals;

    private UserSession userSession;

    /**
     * Built once per view creation and reused for every row image: images are cached in memory and
     * on disk and fade in over 300 ms, and the header logo shows while loading or after a failure.
     */
    private DisplayImageOptions imageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_deals, null);

        userSession = new UserSession(getActivity());

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mojologo_header)
                .showImageOnFail(R.drawable.mojologo_header)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        emptyCard = (CardView) view.findViewById(R.id.msgCV);
        messageText = (TextView) view.findViewById(R.id.msgTV);

        dealsList = (RecyclerView) view.findViewById(R.id.dealsRV);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dealsList.setLayoutManager(layoutManager);
        deals = new ArrayList<>();
        adapter = new DealsAdapter(deals);
        dealsList.setAdapter(adapter);

        return view;
    }

    @Override
    public void cleanup() {
    }

    /**
     * POSTs to the offers feed and, on a successful reply, rebuilds deals from its "offers" array.
     * The URL joins the feed host, then the user id and clone number separated by an underscore as
     * aff_id, and sends im=25. The progress indicator is shown before the request and hidden after
     * any reply, including a null one.
     */
    private void loadDeals() {
        ((MainFragmentActivity) getActivity()).showProgress();
        ApiClient apiClient = new ApiClient();
        String url = getString(R.string.deals_feed_host) + "/offers/19/o/YOUR_NEXTPUT_APP_KEY/f?aff_id=" + userSession.getUserId() + "_" + getString(R.string.mojo_clone_number) + "&im=25";

        apiClient.postRequest(getActivity(), url, new ResponseHandler() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has detached; without an activity,
                // getString and the dialogs cannot work, so the reply is dropped.
                if (getActivity() == null) return;
                // A null response is reported to the user as a lost connection rather than as a
                // server error.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            JSONArray array = jsonObject.getJSONArray("offers");
                            // Clears in place. A reply with success true and an empty array ends
                            // with zero deals and falls into the "no deals" branch below.
                            deals.removeAll(deals);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                deals.add(obj);
                            }
                            if (deals.size() == 0) {
                                emptyCard.setVisibility(View.VISIBLE);
                                messageText.setText("No deals are available in your region currently.");
                                dealsList.setVisibility(View.GONE);
                            } else {
                                emptyCard.setVisibility(View.GONE);
                                dealsList.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // With success false, the existing items are not touched and the
                            // adapter is not notified; hiding the list keeps any older items out
                            // of sight.
                            emptyCard.setVisibility(View.VISIBLE);
                            messageText.setText("We are working to bring amazing deals for you.");
                            dealsList.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        Logger2.logError(e.getMessage());
                        // A reply that fails part way may have cleared the list: the adapter is told.
                        adapter.notifyDataSetChanged();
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
     * Uses menu visibility as the signal that this page is on screen. Because loading only happens
     * when deals is empty, returning to the page after a non-empty load reuses the cached list
     * without a new request.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            if (deals.size() == 0) {
                loadDeals();
            }

            // The parent is null when this fragment is not nested. When it is nested, the home
            // fragment's "other offers" text is hidden while this page shows.
            FrontPageFragment fragment = (FrontPageFragment) getParentFragment();
            if (fragment != null && fragment.homeFragment != null) {
                fragment.homeFragment.otherOffersText.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    class DealsAdapter extends RecyclerView.Adapter {
        ArrayList<JSONObject> items = new ArrayList<>();

        public DealsAdapter(ArrayList<JSONObject> deals) {
            // Keeps a reference to the fragment's list, not a copy, so the empty list from the
            // field initializer is discarded.
            items = deals;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDeal((DealViewHolder) holder, position);
        }

        public void bindDeal(DealViewHolder holder, final int position) {
            // Only the first row shows the header message card. Rows are recycled, so every other
            // row must set it to GONE explicitly.
            if (position == 0) {
                holder.messageCard.setVisibility(View.VISIBLE);
            } else {
                holder.messageCard.setVisibility(View.GONE);
            }

            final JSONObject deal = items.get(position);
            try {
                // desc2 holds a JSON object encoded as a string. If desc2 is missing, "{}" is
                // used, so every optString read from obj gives an empty string. A missing
                // image_url throws, and the catch leaves the row only partly bound.
                JSONObject obj = new JSONObject(deal.optString("desc2", "{}"));
                String imageUrl = deal.getString("image_url");
                // Swaps the thumbnail path segment for the full-size one; for example,
                // ".../thumb/a.jpg" becomes ".../original/a.jpg".
                imageUrl = imageUrl.replace("/thumb/", "/original/");
                ImageLoader.getInstance().displayImage(imageUrl, holder.dealImage, imageOptions);

                String title = deal.optString("desc1");
                holder.titleText.setText(title);

                title = obj.optString("merchant_name");
                holder.nameText.setText(title);

                title = deal.optString("updated_at");
                holder.timeText.setText(title);

                // An off_percent of 40 shows as "40% off"; a missing value shows as "% off".
                title = obj.optString("off_percent") + "% off";
                holder.discountText.setText(title);

                title = obj.optString("original_price");
                // Values are HTML-escaped before they are wrapped in tags, so a < or & from the
                // feed shows literally. With original 500 and current 399 the markup is
                // "<small>500</small>/<b>399</b>", which renders as "500/399".
                String price = "<small>" + TextUtils.htmlEncode(title) + "</small>";
                String cprice = "<b>" + TextUtils.htmlEncode(obj.optString("current_price")) + "</b>";
                price += "/" + cprice;
                holder.priceText.setText(Html.fromHtml(price), TextView.BufferType.SPANNABLE);

                // strike through the original price part
                Spannable spannable = (Spannable) holder.priceText.getText();
                // Html.fromHtml removes the escaping, so the rendered original price has the same
                // length as title. For "500" the span covers characters 0 to 3 and leaves "/399"
                // plain.
                spannable.setSpan(new StrikethroughSpan(), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.dealCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Disables the card for 2000 ms so that repeated taps in that window do
                        // not each open a details fragment.
                        v.setEnabled(false);
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (v != null) {
                                    v.setEnabled(true);
                                }
                            }
                        }, 2000);

                        DealDetailsFragment detailsFragment = new DealDetailsFragment();
                        // The details fragment receives the same JSONObject that this list holds.
                        detailsFragment.deal = deal;
                        ((MainFragmentActivity) getActivity()).openFragment(detailsFragment, false);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.logMessage(e.getMessage());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDealHolder(parent, viewType);
        }

        public DealViewHolder createDealHolder(ViewGroup parent, int viewType) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.custom_frag_deals, null);
            return new DealViewHolder(view);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's views once per inflated row, so bindDeal can reuse them on every
         * rebind.
         */
        class DealViewHolder extends RecyclerView.ViewHolder {
            CardView messageCard, dealCard;
            ImageView dealImage, favIcon;
            TextView titleText, nameText, priceText, discountText, timeText;

            public DealViewHolder(View itemView) {
                super(itemView);
                messageCard = (CardView) itemView.findViewById(R.id.messageCV);
                dealCard = (CardView) itemView.findViewById(R.id.dealsCV);
                dealImage = (ImageView) itemView.findViewById(R.id.dealIV);
                titleText = (TextView) itemView.findViewById(R.id.dealDesc1);
                discountText = (TextView) itemView.findViewById(R.id.dealDesc2);
                timeText = (TextView) itemView.findViewById(R.id.dealTime);
                favIcon = (ImageView) itemView.findViewById(R.id.dealFav);
                nameText = (TextView) itemView.findViewById(R.id.dealName);
                priceText = (TextView) itemView.findViewById(R.id.dealsPrice);
            }
        }
    }
}
