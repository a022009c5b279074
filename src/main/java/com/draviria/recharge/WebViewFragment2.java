/*
 * Shows a URL in a WebView inside MainFragmentActivity; callers set url, directLoad, closeOnExit,
 * urlFixed and clearHistoryOnBack before the view is created. With both directLoad and closeOnExit
 * set, a background PageLoadWaitTask loops until pageLoading is cleared by onPause or a store
 * link, or until a 9-second timer lapses; that timer restarts each time progress passes 98. When
 * the timer lapses, the task stops the load, shows an error and goes back. Store links open in an
 * external activity, other links load in place, and handleBackPress walks the page history unless
 * closeOnExit is set.
 */
package com.draviria.recharge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.UserSession;

@SuppressLint("NewApi")
public class WebViewFragment2 extends DestroyAwareFragment {
	public String url;
	WebView webView;
	UserSession prefs;
	/**
	 * closeOnExit also starts the wait task when directLoad is set, and it turns off in-page back
	 * navigation.
	 */
	public boolean closeOnExit, directLoad;
	/**
	 * Volatile because PageLoadWaitTask reads this on a background thread while the UI thread
	 * changes it.
	 */
	private volatile boolean pageLoading;
	public boolean urlFixed, clearHistoryOnBack;
	private Handler handler;
	private Runnable progressTimeoutRunnable;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = new UserSession(getActivity());
		View layout = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_webview, null);
		webView = (WebView) layout.findViewById(R.id.webview);
		// With directLoad clear and urlFixed set, nothing is loaded here.
		if (directLoad) {
			webView.loadUrl(url);
			if (closeOnExit) {
				startWaitTask();
			}
		} else if(!urlFixed) {
			webView.loadUrl(prefs.getHomeUrl());
		}
		webView.setWebViewClient(new LinkWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		ProgressChromeClient client = new ProgressChromeClient();
		webView.setWebChromeClient(client);
		((MainFragmentActivity) getActivity()).showProgress();
		((MainFragmentActivity) getActivity()).offersHelper.collapse();
		((MainFragmentActivity) getActivity()).offersHelper.hide();
		if(title!=null) {
			getActivity().setTitle(title);
		}
		return layout;
	}
	
	private String title;
	public void setTitle(String str) {
		title = str;
	}

    /**
     * Replaces any pending timeout with a new one, posted 9000 ms later, that clears
     * waitingForProgress. Handler() binds to the calling thread's looper, so the first call, made
     * from onCreateView, ties it to the UI thread.
     */
    private void resetProgressTimer() {
        if(handler==null) {
            handler = new Handler();
        }
        try {
            handler.removeCallbacks(progressTimeoutRunnable);
        }catch (Exception e){}
        progressTimeoutRunnable = new Runnable() {
            public void run() {
                waitingForProgress = false;
            }
        };
        handler.postDelayed(progressTimeoutRunnable, 9000);
    }
	
	/**
	 * Volatile for the same reason as pageLoading; the wait task gives up once this turns false.
	 */
	private volatile boolean waitingForProgress;
	private void startWaitTask() {
		pageLoading = true;
		waitingForProgress = true;
		// The timeout runs from the start, so a load that never completes also gives up.
		resetProgressTimer();
		// At most one wait task is created per fragment instance; a later call only re-arms the
		// flags and the timer.
		if(waitTask==null) {
			waitTask = new PageLoadWaitTask();
			waitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Returns true when it navigated within the page history, or false when the caller should
	 * handle back itself; with closeOnExit set it is always false.
	 */
	public boolean handleBackPress() {
		boolean retValue;
		((MainFragmentActivity) getActivity()).hideProgress();
		if (webView.canGoBack() && !closeOnExit) {
			retValue = true;
			if (clearHistoryOnBack) {
				WebBackForwardList mWebBackForwardList = webView
						.copyBackForwardList();
				int depth = mWebBackForwardList.getCurrentIndex();
				// Stepping back by the current entry's index goes to the first page in the history.
				webView.goBackOrForward(-depth);
			} else {
				webView.goBack();
			}
		} else {
			retValue = false;
		}
		return retValue;
	}

	public class LinkWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error runs the same back handling, so the view steps back in its history when
			// it can.
			handleBackPress();
			if (getActivity() != null) {
				Toast.makeText(getActivity(), "Cannot load this page",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (getActivity() != null) {
				if (url.contains("market://")
						|| url.contains("://play.google.com")) {
					try {
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setData(Uri.parse(url));
						startActivity(it);
						// After a store link is handed off, either flag pops this screen, and
						// clearing pageLoading ends the wait loop.
						if (closeOnExit || clearHistoryOnBack) {
							getActivity().onBackPressed();
							pageLoading = false;
						}
					} catch (Exception e) {
					}
				} else {
					((MainFragmentActivity) getActivity()).showProgress();
					view.loadUrl(url);
				}
			}
			return true;
		}
	}

	public class ProgressChromeClient extends WebChromeClient {
		public void onProgressChanged(WebView view, int newProgress) {
			// Above 98 percent the progress indicator is normally hidden; with closeOnExit it
			// stays up and the timeout restarts, so the wait task gives up 9 seconds after the
			// last such update.
			if (newProgress > 98 && !closeOnExit) {
				if (getActivity() != null) {
					((MainFragmentActivity) getActivity()).hideProgress();
				}
			}else if(closeOnExit && newProgress>98) {
                resetProgressTimer();
            }
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainFragmentActivity) getActivity()).hideMainViews();
		// These static flags stay true only while this screen is resumed.
		MainFragmentActivity.handlesBackStack = true;
		MainFragmentActivity.offerWallResumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MainFragmentActivity.handlesBackStack = false;
		MainFragmentActivity.offerWallResumed = false;
		// Clearing pageLoading lets the wait task's loop exit when the screen goes away.
		pageLoading = false;
	}

	PageLoadWaitTask waitTask;

	// Keeps polling while the page loads; once the progress timer lapses, gives up and leaves the page.
	class PageLoadWaitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The loop checks the flags continuously and exits once pageLoading is cleared or the
			// fragment has no activity.
			while (pageLoading && getActivity() != null) {
				if (!waitingForProgress) {
					// Cleared before posting, so the loop ends and the UI action is posted only
					// once.
					pageLoading = false;
					getActivity().runOnUiThread(new Runnable() {

						public void run() {
							// The user may have left the screen since the check above.
							if (getActivity() == null) return;
							webView.stopLoading();
							((MainFragmentActivity) getActivity())
									.hideProgress();
							Toast.makeText(
									getActivity(),
									getString(R.string.something_wrong_msg),
									Toast.LENGTH_LONG).show();
							((MainFragmentActivity) getActivity()).onBackPressed();
						}
					});
				}
			}
			return null;
		}
	}

	@Override
	public void cleanup() {
		try {
			if(webView!=null) {
				webView.stopLoading();
			}
			((MainFragmentActivity) getActivity()).hideProgress();
		}catch (Exception e){}
	}
}
