/*
 * Shows one deal's full image, title, merchant, discount, prices, detail text and a buy button,
 * taken from the JSON object a caller stores in the public deal field before the fragment is
 * shown. onCreateView builds the image options and padding. onViewCreated finds the views and
 * calls bindDeal, which reads the deal plus a second JSON object stored as a string under desc2.
 * Tapping buy opens the deal's click URL in a WebViewFragment through the host
 * MainFragmentActivity.
 */
package com.draviria.recharge;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.json.JSONObject;

import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.Logger2;
import com.draviria.recharge.utils.MessageHelper;

public class DealDetailsFragment extends DestroyAwareFragment {

    /**
     * Must be set before onViewCreated runs; when it is null, the screen shows a retry message and
     * backs out.
     */
    public JSONObject deal;
    private ImageView imageView;
    private TextView titleText, discountText, detailsText, merchantText, timeText, priceText, buyButton;
    private DisplayImageOptions imageOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.deals_details_frag, null);

        ((MainFragmentActivity)getActivity()).offersHelper.collapse();
        ((MainFragmentActivity)getActivity()).offersHelper.hide();

        // The header logo shows both while loading and on failure; the image is cached in memory
        // and on disk, and fades in over 300 ms.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mojologo_header)
                .showImageOnFail(R.drawable.mojologo_header).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new FadeInBitmapDisplayer(300)).build();

        int actionBarHeight = ((MainFragmentActivity) getActivity()).getActionBarHeight();
        // Bottom padding equals the full action bar height.
        rootView.findViewById(R.id.parentLL).setPadding(0, 0, 0, actionBarHeight);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (ImageView) view.findViewById(R.id.dealIV);
        titleText = (TextView) view.findViewById(R.id.dealDesc1);
        discountText = (TextView) view.findViewById(R.id.dealDesc2);
        detailsText = (TextView) view.findViewById(R.id.dealDetails);
        timeText = (TextView) view.findViewById(R.id.dealTime);
        merchantText = (TextView) view.findViewById(R.id.dealName);
        priceText = (TextView) view.findViewById(R.id.dealsPrice);
        buyButton = (TextView) view.findViewById(R.id.buyTV);

        if (deal != null) {
            bindDeal();
        } else {
            MessageHelper.showSnackbar(getActivity(), view, "Please try again.");
            // onBackPressed leaves right away, since nothing can be bound without a deal.
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainFragmentActivity) getActivity()).hideMainViews();
        getActivity().setTitle("Deal Info");
    }

    private void bindDeal() {

        try {
            // desc2 holds JSON encoded as a string, so it is parsed separately; a missing or
            // malformed value throws, and through the outer catch leaves every view blank and the
            // buy button without a listener.
            JSONObject desc2 = new JSONObject(deal.getString("desc2"));

            // Replacing the path segment "/thumb/" with "/original/" requests the full-size image;
            // a URL without that segment is used unchanged.
            String imageUrl = deal.getString("image_url").replace("/thumb/", "/original/");
            ImageLoader.getInstance().displayImage(imageUrl, imageView, imageOptions);
            titleText.setText(deal.optString("desc1"));
            merchantText.setText(desc2.optString("merchant_name"));
            timeText.setText(deal.optString("updated_at"));
            // optString returns an empty string for a missing key, so a deal without off_percent
            // shows just "% off".
            discountText.setText(desc2.optString("off_percent") + "% off");

            String originalPriceText = desc2.optString("original_price");
            String currentPriceText = desc2.optString("current_price");
            // Example: original "500" and current "350" become a small "500", a slash and a bold
            // "350", shown as "500/350".
            String priceString = "<small>" + originalPriceText + "</small>/<b>" + currentPriceText + "</b>";

            // Html.fromHtml removes the tags, so the original price fills characters 0 to its
            // length in the shown text; the strikethrough on that range (0 to 3 for "500") crosses
            // out exactly the old price. The SPANNABLE buffer type is what lets getText be cast to
            // Spannable on the next line.
            priceText.setText(Html.fromHtml(priceString), TextView.BufferType.SPANNABLE);
            ((Spannable) priceText.getText()).setSpan(new StrikethroughSpan(), 0, originalPriceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // getString throws when detail is missing, which stops binding before the buy listener
            // is set.
            String detailsString = desc2.getString("detail");
            // List markup is flattened into line breaks, with a star and a tab before each item;
            // for example "<ol><li>A</li><li>B</li></ol>" becomes "<br> *\tA<br> *\tB", two
            // starred lines.
            detailsString = detailsString
                    .replace("</li>", "")
                    .replace("<li>", "<br> *\t")
                    .replace("<ol>", "")
                    .replace("</ol>", "")
                    .replace("<ol>", "");
            detailsText.setText(Html.fromHtml(detailsString));

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        WebViewFragment fragment = new WebViewFragment();
                        // getString throws if click_url is absent; the catch below then prints the
                        // trace and no page opens.
                        fragment.url = deal.getString("click_url");
                        // The web page title reuses the merchant name already shown on screen.
                        fragment.title = merchantText.getText().toString();
                        ((MainFragmentActivity) getActivity()).openFragment(fragment, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logMessage(e.getMessage());
        }

    }

    /**
     * Empty, because nothing here needs releasing when the base class calls this hook.
     */
    @Override
    public void cleanup() {
    }

}
