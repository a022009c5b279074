/*
 * Shows a WebView inside a non-cancellable progress dialog and loads a URL there. The dialog
 * closes when navigation reaches a store link, which is handed to an external activity, or when a
 * 10-second timeout expires. A main-thread Handler arms the timeout by posting a runnable that
 * clears withinTimeout, while TimeoutTask polls withinTimeout and loading on a pool thread and
 * runs the cleanup on the UI thread. The WebView clients restart the timeout on in-app navigation
 * and near page completion, and end polling on a store link. Callers get the shared instance
 * through getInstance, with a MainFragmentActivity as context, then call loadUrl and optionally
 * cancel.
 */
package com.draviria.recharge.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.draviria.recharge.MainFragmentActivity;
import com.draviria.recharge.R;

public class AppState {

    public static AppState instance;
    private Context context;
    private Dialog dialog;
    private WebView webView;
    TimeoutTask timeoutTask;
    // Both flags are polled by TimeoutTask on its own thread.
    private volatile boolean withinTimeout;
    private volatile boolean loading;
    private Handler handler;
    private Runnable timeoutRunnable;
    private boolean cancelled;

    private AppState(){

    }

    /**
     * A different context discards the cached dialog, so the next load builds one bound to the new
     * activity; the same context keeps the existing dialog and WebView.
     */
    public static AppState getInstance(Context context){
        if(instance==null){
            instance = new AppState();
        }
        if(instance.context != context){
            instance.dialog = null;
        }
        instance.context = context;
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public AppState loadUrl(String url){
        if(dialog == null){
            // The dialog and WebView are built once per caller and then reused for its later loads.
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            TextView message = (TextView) dialog.findViewById(R.id.message);
            message.setText(context.getString(R.string.please_wait)+"...");
            ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
            progress.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.dark_blue), PorterDuff.Mode.SRC_IN);
            webView = (WebView) dialog.findViewById(R.id.webview);
        }

        if(!dialog.isShowing()){
            dialog.show();
        }

        // The context is cast to MainFragmentActivity to hide that activity's own progress
        // indicator while this dialog shows.
        if(context!=null){
            ((MainFragmentActivity) context).hideProgress();
        }

        webView.setWebViewClient(new UrlClient());
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        ProgressClient progressClient = new ProgressClient();
        webView.setWebChromeClient(progressClient);

        webView.loadUrl(url);
        // Clearing the reference lets startTimeoutTask start a new polling task for this load;
        // the previous task then stops.
        timeoutTask = null;
        // Order matters: startTimeoutTask sets both flags true and starts polling, then
        // resetTimeout arms a fresh 10-second deadline. cancelled is reset last, so cancel has an
        // effect only when called after loadUrl.
        startTimeoutTask();
        resetTimeout(false);
        cancelled = false;
        return instance;
    }

    /**
     * Marks the current load so that a store link opens without first sending the activity back.
     */
    public AppState cancel(){
        cancelled = true;
        return instance;
    }

    /**
     * The handler is created lazily on the first call and tied to that thread's looper. With
     * stopOnly the pending deadline is only removed; otherwise it is replaced, so a reset 4 s into
     * a load moves the deadline from 10 s to 14 s.
     */
    private void resetTimeout(boolean stopOnly){
        if(handler == null){
            handler = new Handler();
        }
        if(stopOnly){
            try {
                handler.removeCallbacks(timeoutRunnable);
            }catch (Exception e){

            }
        }else {
            try {
                handler.removeCallbacks(timeoutRunnable);
            }catch (Exception e){

            }

            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    withinTimeout = false;
                }
            };
            //start timeout after 10Seconds
            handler.postDelayed(timeoutRunnable, 10000);
        }
    }

    private void startTimeoutTask(){

        loading = true;
        withinTimeout = true;

        if (timeoutTask == null){
            timeoutTask = new TimeoutTask();
            timeoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void dismissDialog(){
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    class TimeoutTask extends AsyncTask<Void,String,Void>{
        @Override
        protected Void doInBackground(Void... params) {

            // polls until the timeout fires, loading ends or a later load starts its own task
            while(timeoutTask == this && context!=null ){

                // When the deadline has passed, loading is cleared so the loop ends right after
                // posting one cleanup to the UI thread. A store link clears loading instead, which
                // ends the loop with no toast.
                if(!withinTimeout) {
                    loading = false;

                     ((Activity)context).runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             webView.stopLoading();
                             dismissDialog();
                             Toast.makeText(context, "Unable to connect server please try again.", Toast.LENGTH_LONG).show();
                         }
                     });
                }

                if (!loading) break;
            }

            return null;
    }
}

    public class UrlClient extends WebViewClient{
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // A load error dismisses the dialog but leaves polling and the pending deadline as
            // they are.
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismissDialog();
            if(context!=null){
                Toast.makeText(context, "Cannot get server response.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(context!=null){

                if(url.contains("market://") || (url.contains("://play.google.com"))){
                    try{
                        // The deadline is removed first so the poller cannot show its timeout
                        // toast after the store opens. Unless cancel was called, the activity is
                        // sent back before the store opens.
                        resetTimeout(true);
                        if(!cancelled) {
                            ((MainFragmentActivity)context).onBackPressed();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                        dismissDialog();
                        loading = false;
                    }catch(Exception e){
                        // If the store activity cannot be started, for example when no app handles
                        // the URI, the dialog still closes and polling ends, with a store-link
                        // toast instead.
                        dismissDialog();
                        loading = false;
                        Toast.makeText(context, "Unable to open the store link.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Any other link stays inside the same WebView and restarts the pending timeout.
                    resetTimeout(false);
                    view.loadUrl(url);
                }
            }
            // Returning true means the WebView never follows a link on its own; links that are not
            // store links are loaded explicitly above.
            return true;
        }
    }

    public class ProgressClient extends WebChromeClient{
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // The timeout starts again once the page has nearly finished loading.
            if(newProgress>98){
                // Progress 99 and 100 qualify, so a finished page arms a fresh deadline, and
                // without a store link the timeout cleanup runs 10 s after loading ends.
                resetTimeout(false);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

}
