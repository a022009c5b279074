// Stand-in for Twitter Kit's login button: a click answers the callback with a session for the device's account.
package com.twitter.sdk.android.core.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * Empty, unlike Twitter Kit, which finishes sign-in here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Twitter Kit signs in with Twitter; this answers from the device's first Google account.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.google");
            if (accounts.length == 0) {
                callback.failure(new TwitterException("No account on this device"));
            } else {
                callback.success(new Result<TwitterSession>(new TwitterSession(accounts[0].name)));
            }
        }
        return handled;
    }
}
