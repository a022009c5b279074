// Stand-in for Facebook's login button: a click signs in with the device's account and answers the callback with a token.
package com.facebook.login.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

public class LoginButton extends Button {
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        // Unlike Facebook's button, which opens the Facebook login flow, the stub signs in at once
        // with the device's first Google account.
        boolean handled = super.performClick();
        Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.google");
        if (accounts.length == 0) {
            if (callback != null) callback.onError(new FacebookException("No account on this device"));
        } else {
            AccessToken token = new AccessToken(accounts[0].name);
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) callback.onSuccess(new LoginResult(token));
        }
        return handled;
    }
}
