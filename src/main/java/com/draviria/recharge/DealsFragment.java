/*
 * Lists deal sections as a two-column grid of image cards, loading them from the server when the
 * fragment becomes visible with an empty list. The fragment and its DealsAdapter share one
 * ArrayList: loadDeals refills that list in place and then calls notifyDataSetChanged, so the
 * adapter never holds a copy. Tapping a card opens its web_link in a WebViewFragment. The reply's
 * status decides what is shown: "1" fills the grid, "2" raises the session-expired alert, and any
 * other status replaces the grid with a message card.
 */
package com.draviria.recharge;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.Logger2;
import com.draviria.recharge.utils.UserSession;

public class DealsFragment extends DestroyAwareFragment {

    private UserSession session;
    /**
     * Created in onCreateView and handed to the adapter; loadDeals clears and refills it but never
     * replaces it, so the adapter's reference stays current.
     */
    private ArrayList<JSONObject> deals;
	private DealsAdapter adapter;
    private DisplayImageOptions imageOptions;
    private RecyclerView recyclerView;
    private CardView emptyCard;
    private TextView emptyText;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.frag_deals, null);

        session = new UserSession(getActivity());
        deals = new ArrayList<>();
        adapter = new DealsAdapter(deals);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.dealsRV);
        emptyCard = (CardView) rootView.findViewById(R.id.msgCV);
        emptyText = (TextView) rootView.findViewById(R.id.msgTV);

        // The grid has two cards per row.
        final GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mojologo_header)
                .showImageOnFail(R.drawable.mojologo_header).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();

        return rootView;
    }

    /**
     * Binds each JSON deal to a card with a name, an image and a click handler. It reads the list
     * it was given, so changes show only after a notify call.
     */
    class DealsAdapter extends RecyclerView.Adapter {

        private ArrayList<JSONObject> deals;

        public DealsAdapter(ArrayList<JSONObject> deals) {
            this.deals = deals;
        }

        class DealViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            ImageView image;
            TextView nameText;

            public DealViewHolder(View itemView) {
                super(itemView);
                container = (RelativeLayout) itemView.findViewById(R.id.parentLL);
                image = (ImageView) itemView.findViewById(R.id.contentIV);
                nameText = (TextView) itemView.findViewById(R.id.contentNameTV);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type gets the same card layout; viewType is passed on but not used.
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((DealViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return deals.size();
        }

        public DealsAdapter.DealViewHolder createHolder(ViewGroup parent, int viewType) {

            View view = getActivity().getLayoutInflater().inflate(R.layout.custom_content_frag, null);
            return new DealsAdapter.DealViewHolder(view);
        }

        public void bindHolder(DealsAdapter.DealViewHolder holder, int position) {

            // The position comes from the RecyclerView and lies in 0 to size-1 of the shared list
            // at bind time.
            final JSONObject item = deals.get(position);

            holder.nameText.setText(item.optString("name"));
            // Missing name or image_url values become empty strings instead of throwing.
            ImageLoader.getInstance().displayImage(item.optString("image_url"), holder.image, imageOptions);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    WebViewFragment fragment = new WebViewFragment();
                    // hideLoaderEarly is set for cards from this grid, but not for the buy button
                    // in DealDetailsFragment.
                    fragment.hideLoaderEarly = true;
                    // optString gives an empty string when web_link is missing, so the web view
                    // still opens, with an empty URL.
                    fragment.url = item.optString("web_link");

                    ((MainFragmentActivity)getActivity()).openFragment(fragment, false);
                }
            });
        }
    }

    /**
     * Posts the session token, auth token and user id as form fields to the deals path on the
     * session's base URL. Progress is shown first and hidden at the end of the callback.
     */
    private void loadDeals() {

        ((MainFragmentActivity) getActivity()).showProgress();

        ApiClient api = new ApiClient();
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", session.getToken()));
        params.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
        params.add(new BasicNameValuePair("userId", session.getUserId()));

        String url = session.getBaseUrl() + session.getDealsPath();

        api.postForm(getActivity(), url, params, new ResponseHandler() {
            @Override
            public void onResponse(String httpResponse) {

                // Returning here when detached also skips hideProgress, which needs the activity.
                if (getActivity() == null) {
                    return;
                }

                // A null body is treated as no connectivity; the list and the views are left as
                // they were.
                if (httpResponse == null) {
                    AlertHelper.showNoInternet(getActivity());
                } else {

                    try {
                        JSONObject response = new JSONObject(httpResponse);
                        String status = response.getString("status");

                        if (status.equals("1")) {
                            JSONArray jsonArray = response.getJSONArray("response");
                            // removeAll with the list itself empties it, so a reload replaces
                            // entries instead of appending; 4 old entries and a 6-item reply leave
                            // 6.
                            deals.removeAll(deals);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                deals.add(jsonObject);
                            }

                            // An empty array with status "1" shows the region message card and
                            // hides the grid.
                            if (deals.size() == 0) {
                                emptyCard.setVisibility(View.VISIBLE);
                                emptyText.setText("No sections are currently available in your region.");
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                emptyCard.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }

                            adapter.notifyDataSetChanged();
                        } else if (status.equals("2")) {
                            AlertHelper.showSessionExpired(getActivity());
                        } else {
                            // Any other status, for example "0", hides the grid, shows placeholder
                            // text and pops up the server's message; the list itself is not
                            // cleared on this path.
                            emptyCard.setVisibility(View.VISIBLE);
                            emptyText.setText("We are working to add some interesting sections for you.");
                            recyclerView.setVisibility(View.GONE);
                            AlertHelper.showMessage(getActivity(), response.optString("message"), true);
                        }
                    } catch (Exception e) {
                        Logger2.logError(e.getMessage());
                        // A reply that fails part way may have cleared the list: the adapter is told.
                        adapter.notifyDataSetChanged();
                        AlertHelper.showMessage(getActivity(), getString(R.string.something_wrong_msg), false);
                    }

                }

                ((MainFragmentActivity) getActivity()).hideProgress();
            }
        });

    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // True when this page becomes the visible one. Deals are fetched only while the list is
        // empty, so later visits reuse what was loaded.
        if (menuVisible) {

            if (deals.size() == 0) {
                loadDeals();
            }

            // The cast needs a parent that is a FrontPageFragment, or no parent; when the parent
            // or its homeFragment is null, the hint text is left alone.
            FrontPageFragment fragment = (FrontPageFragment) getParentFragment();
            if (fragment != null && fragment.homeFragment != null) {
                fragment.homeFragment.otherOffersText.setVisibility(View.GONE);
            }

            // Notifying on every visible call re-binds the cards even when no load was started.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void cleanup() {

    }

}
