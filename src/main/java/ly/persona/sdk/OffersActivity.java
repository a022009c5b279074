package ly.persona.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.HashMap;
import java.util.Map;

import ly.persona.sdk.request.ApiRequest;
import ly.persona.sdk.request.HttpMethod;
import ly.persona.sdk.log.SdkLog;

/**
 * Main activity for showing offer wall.
 */
public class OffersActivity extends Activity {

    //web view where offer wall is loaded.
    WebView webView;

    //progress bar while web view is loading.
    ProgressBar progressBar;

    //true if device orientation is landscape.
    boolean landscape;

    //true until activity is destroyed.
    private boolean active = true;

    /**
     * Starts activity.
     *
     * @param context current context.
     */
    static void start(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is required because start is called with the application context
        // from a background thread, not from an activity.
        Intent intent = new Intent(context, OffersActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);

        //add web view for showing offers and initialize it.
        LayoutParams webViewParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView = new WebView(this);
        webView.setLayoutParams(webViewParams);
        layout.addView(webView);

        //add progress bar for showing progress while loading.
        LayoutParams progressBarParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar = new ProgressBar(this);
        progressBar.setLayoutParams(progressBarParams);
        layout.addView(progressBar);

        //configure web view
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean consumed = false;
                // Any url starting with "market" is handed to the system as an ACTION_VIEW intent
                // instead of being loaded in the web view; when no app can handle it, it is dropped.
                if (url.startsWith("market")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        SdkLog.error("no app can open " + url);
                    }
                    consumed = true;
                } else {
                    // Every other url falls through to the default client behaviour and stays in
                    // the web view.
                    consumed = super.shouldOverrideUrlLoading(view, url);
                }
                return consumed;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress events can arrive after onDestroy, so active stops them touching the
                // destroyed view; the bar hides once the page is past half loaded.
                if (newProgress > 50 && active) {
                    hideProgress();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // Reset here as well as in the field initializer, because onDestroy sets it to false.
        active = true;
        // Read once at creation; landscape is not updated on later configuration changes.
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        showProgress();

        SdkLog.info("loading offers.");
        // The url is built on each creation, so the advertising id fetched before start is
        // included.
        webView.loadUrl(buildUrl());
    }

    /**
     * Builds offer wall url.
     *
     * @return offer wall url with parameters.
     */
    private String buildUrl() {
        ApiRequest request = new ApiRequest("https://offers.example/androidwidget/", null, HttpMethod.GET);
        
        //add request parameters
        request.setParams(buildParams());
        return request.buildUrl();
    }

    /**
     * Collect and return all available params to it.
     *
     * @return all available request parameters.
     */
    private Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<String, String>();

        // Assumes init has run; getInstance returns null otherwise, and this would throw.
        OfferWallSdk sdk = OfferWallSdk.getInstance();
        params.put("appid", sdk.getAppId());
        params.put("userid", sdk.getUserId());
        // Null values such as an unset gender or date of birth are dropped by
        // ApiRequest.buildQuery rather than sent as empty.
        params.put("date_of_birth", sdk.getDateOfBirth());
        params.put("gender", sdk.getGender());
        params.put("google_aid", sdk.getGoogleAid());
        params.put("locale", sdk.getLocale());
        
        return params;
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so late progress callbacks are ignored.
        active = false;
        super.onDestroy();
    }

    /**
     * Goes back in web view history, or closes activity if there is no history.
     */
    @Override
    public void onBackPressed() {
        // Back navigates web history first, and the activity only closes when there is none.
        if (!webView.canGoBack()) {
            super.onBackPressed();
        } else {
            webView.goBack();
        }
    }

    /**
     * Shows progress bar on center of activity.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides progress bar.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }
}
