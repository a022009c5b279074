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

public class GoogleApiClient {
    private static final int SIGN_IN_REQUIRED = 4;
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failureListener;
    private Account account;
    private boolean connecting;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failureListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failureListener = failureListener;
    }

    public void connect() {
        // Unlike the real client, which connects to Google Play services, this takes the device's
        // first Google account, and fails with a sign-in-required result only when there is none.
        if (account != null || connecting) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
                if (accounts.length > 0) {
                    account = accounts[0];
                    callbacks.onConnected((Bundle) null);
                } else {
                    Intent pick = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
                    failureListener.onConnectionFailed(new ConnectionResult(SIGN_IN_REQUIRED,
                            PendingIntent.getActivity(context, 0, pick, PendingIntent.FLAG_IMMUTABLE)));
                }
            }
        });
    }

    public void disconnect() {
        account = null;
    }

    public boolean isConnected() {
        return account != null;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public Account account() {
        return account;
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failureListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener failureListener) {
            this.failureListener = failureListener;
            return this;
        }

        /**
         * Ignores both arguments; the real builder registers the API so that its calls work on the
         * client.
         */
        public Builder addApi(Object api, Object options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks, failureListener);
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
