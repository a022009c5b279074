// Stand-in for Twitter Kit's login button: a click answers the callback with a session for the device's account.
package com.twitter.sdk.android.core.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.e;
import com.twitter.sdk.android.core.k;
import com.twitter.sdk.android.core.r;
import com.twitter.sdk.android.core.u;

public class TwitterLoginButton extends Button {
    private e<u> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(e<u> callback) {
        this.callback = callback;
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (callback != null) {
            Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.google");
            if (accounts.length == 0) {
                callback.a(new r("No account on this device"));
            } else {
                callback.a(new k<u>(new u(accounts[0].name)));
            }
        }
        return handled;
    }
}
