/*
 * Shows a WebView that opens UserSession.getHomeUrl() and follows links inside itself. While
 * resumed, it sets MainFragmentActivity's static handlesBackStack and webFragmentResumed flags,
 * and clears them on pause. goBack steps back in the web history and reports whether it did. The
 * activity's progress indicator is shown on creation, toggled by ProgressChromeClient while pages
 * load, and hidden on pause.
 */
package com.draviria.recharge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.UserSession;

public class WebFragment extends DestroyAwareFragment {
	WebView webView;
	UserSession prefs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		webView=new WebView(getActivity());

		prefs=new UserSession(getActivity());
		webView.loadUrl(UserSession.getHomeUrl());
		
		 webView.setWebViewClient(new WebViewClient() {
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		            // The URL loads in this same view, and returning true keeps the WebView from
		            // handing it elsewhere.
		            view.loadUrl(url);
		            return true;
		        }
		    });
		 
		
		 webView.setWebChromeClient(new ProgressChromeClient());
		 ((MainFragmentActivity) getActivity()).showProgress();

		 return webView;
	}
	
	
	public boolean goBack(){
		boolean isWebBackGoing=false;
		// Returns false when there is no web history, so the caller handles back itself.
		if(webView.canGoBack()){
			webView.goBack();
			isWebBackGoing= true;
		}
		return isWebBackGoing;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MainFragmentActivity.handlesBackStack=true;
		MainFragmentActivity.webFragmentResumed=true;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MainFragmentActivity.handlesBackStack=false;
		MainFragmentActivity.webFragmentResumed=false;

		cleanup();
	}
	
	@Override
	public void cleanup(){
		// Swallows the exception thrown when the fragment is no longer attached.
		try{((MainFragmentActivity) getActivity()).hideProgress();}catch(Exception e){}
	}
	
	 // Shows the activity's progress indicator while a page is loading.
	 public class ProgressChromeClient extends WebChromeClient {         
	        @Override
	        public void onProgressChanged(WebView view, int progress){
	        	// Once detached there is no activity to update, so only the default handling runs.
	        	if(getActivity()==null){
	        		super.onProgressChanged(view, progress);
	        		return;
	        	}
	            // Progress below 98 shows the indicator and above 98 hides it. Exactly 98 leaves
	            // it as it is; for example, 50 shows and 100 hides.
	            if(progress<98){
	            	((MainFragmentActivity) getActivity()).showProgress();
	            	
	            }else if(progress>98){
	            	((MainFragmentActivity) getActivity()).hideProgress();
	            }
	                super.onProgressChanged(view, progress);
	        }
	    }
}
