/*
 * Shows a web page inside the app. Callers set url, and optionally title and hideLoaderEarly,
 * before the view is created; onViewCreated then loads url or backs out at once if url is null.
 * Links to the app store and links with non-http schemes go to the system as view intents, and the
 * fragment then closes; http(s) links stay in this WebView. While resumed, the fragment sets two
 * static flags on MainFragmentActivity, and onPause clears them. The activity's progress indicator
 * is hidden once progress passes a threshold, and also on going back and on cleanup.
 */
package com.draviria.recharge;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.UserSession;

public class WebViewFragment extends DestroyAwareFragment {

    /**
     * onViewCreated reads this once, so it must be set before the fragment's view is created.
     */
    public String url;
    public String title;
    /**
     * When true, the loader hides once progress passes 58 rather than 98.
     */
    public boolean hideLoaderEarly;

    WebView webView;
    UserSession session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        session = new UserSession(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_webview, null);
        webView = (WebView) view.findViewById(R.id.webview);
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        ProgressChromeClient client = new ProgressChromeClient();
        webView.setWebChromeClient(client);

        ((MainFragmentActivity) getActivity()).offersHelper.collapse();
        ((MainFragmentActivity) getActivity()).offersHelper.hide();
        ((MainFragmentActivity) getActivity()).showProgress();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (url != null) {
            webView.loadUrl(url);
        } else {
            getActivity().onBackPressed();
        }
    }

    /**
     * Hides progress whether or not there is history. Returns false when the WebView has no
     * earlier page to go back to.
     */
    public boolean goBackIfPossible() {
        ((MainFragmentActivity) getActivity()).hideProgress();
        boolean goneBack = false;
        if (webView.canGoBack()) {
            webView.goBack();
            goneBack = true;
        }
        return goneBack;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideMainViews();
        getActivity().setTitle(title == null ? "" : title);
        MainFragmentActivity.handlesBackStack = true;
        MainFragmentActivity.webViewFragmentResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MainFragmentActivity.handlesBackStack = false;
        MainFragmentActivity.webViewFragmentResumed = false;
    }

    @Override
    public void cleanup() {
        // Any exception is swallowed so cleanup never throws, for example when getActivity() is
        // null after detaching.
        try {
            if (webView != null) {
                webView.stopLoading();
            }
            ((MainFragmentActivity) getActivity()).hideProgress();
        } catch (Exception e) {
        }
    }

    public class UrlWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // After a load error, steps back to the previous page if there is one and then shows a
            // toast.
            goBackIfPossible();
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Cannot load this page", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (getActivity() != null) {
                if (url.contains("market://") || url.contains("://play.google.com")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                    }
                } else if (url.startsWith("http")) {
                    ((MainFragmentActivity) getActivity()).showProgress();
                    webView.loadUrl(url);
                } else {
                    // Other schemes, such as tel: links, go to the system. If no app handles the
                    // intent, the exception is ignored and the current page stays.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        getActivity().onBackPressed();
                    } catch (Exception e) {
                    }
                }
            }
            // Returning true tells the WebView the URL was handled here. This holds even when the
            // fragment has detached, in which case nothing loads.
            return true;
        }
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. At 60, the loader hides only if hideLoaderEarly is set;
            // otherwise it stays until progress reaches 99 or 100.
            if (hideLoaderEarly && newProgress > 58) {
                if (getActivity() != null) {
                    ((MainFragmentActivity) getActivity()).hideProgress();
                }
            } else if (newProgress > 98) {
                if (getActivity() != null) {
                    ((MainFragmentActivity) getActivity()).hideProgress();
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
