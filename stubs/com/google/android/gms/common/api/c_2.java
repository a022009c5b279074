// Stand-in for GoogleApiClient: connects to the device's Google account and calls the connection callbacks.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class c_2 {
    private static final int SIGN_IN_REQUIRED = 4;
    private final Context context;
    private final b_2 callbacks;
    private final c_3 failureListener;
    private Account account;
    private boolean connecting;

    private c_2(Context context, b_2 callbacks, c_3 failureListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failureListener = failureListener;
    }

    public void b() {
        if (account != null || connecting) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                if (accounts.length > 0) {
                    account = accounts[0];
                    callbacks.a((Bundle) null);
                } else {
                    Intent pick = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
                    failureListener.a(new ConnectionResult(SIGN_IN_REQUIRED,
                            PendingIntent.getActivity(context, 0, pick, PendingIntent.FLAG_IMMUTABLE)));
                }
            }
        });
    }

    public void c() {
        account = null;
    }

    public boolean d() {
        return account != null;
    }

    public boolean e() {
        return connecting;
    }

    public Account account() {
        return account;
    }

    public static class a_2 {
        private final Context context;
        private b_2 callbacks;
        private c_3 failureListener;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(b_2 callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public a_2 a(c_3 failureListener) {
            this.failureListener = failureListener;
            return this;
        }

        public a_2 a(Object api, Object options) {
            return this;
        }

        public c_2 b() {
            return new c_2(context, callbacks, failureListener);
        }
    }

    public interface b_2 {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    public interface c_3 {
        void a(ConnectionResult result);
    }
}
