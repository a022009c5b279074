package com.draviria.recharge.utils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Fetches a Google token for the picked account off the main thread. A token counts as the
 * e-mail verification: it is kept in the session and the payout waiting on it resumes.
 */
public abstract class AuthTaskBase extends AsyncTask<Void, Void, String> {
    protected Context context;
    protected GoogleAuthHelper helper;
    protected String accountName;
    protected String scope;

    public AuthTaskBase(Context context, GoogleAuthHelper helper, String accountName, String scope) {
        this.context = context;
        this.helper = helper;
        this.accountName = accountName;
        this.scope = scope;
    }

    protected abstract String doInBackground();

    @Override
    protected String doInBackground(Void... params) {
        return doInBackground();
    }

    @Override
    protected void onPostExecute(String token) {
        if (token != null) {
            UserSession session = new UserSession(context);
            session.setEmailVerified("1");
            session.setMailVerifiedCode(token);
            helper.handler.sendEmptyMessage(1);
        }
    }

    protected void reportError(String message, Exception e) {
        helper.showMessage(message);
    }
}
