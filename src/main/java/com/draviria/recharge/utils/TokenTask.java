/*
 * Background task that fetches an OAuth token for the given account and scope, returning null on
 * any failure.
 */
package com.draviria.recharge.utils;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

public class TokenTask extends AuthTaskBase {
    public TokenTask(Context context, GoogleAuthHelper helper, String accountName, String scope) {
        super(context, helper, accountName, scope);
    }

    @Override
    protected String doInBackground() {
        try {
            return GoogleAuthUtil.getToken(this.context, this.accountName, this.scope);
        } catch (UserRecoverableAuthException recoverableException) {
            // The consent intent goes back to the helper, which starts it on the UI thread, and
            // the task still returns null.
            this.helper.handleException(recoverableException);
        } catch (GoogleAuthException authException) {
            // GoogleAuthException is caught after its recoverable subclass, so that case reaches
            // the helper first.
            this.reportError("Unrecoverable error " + authException.getMessage(), authException);
        } catch (Exception e) {
            e.printStackTrace();
            this.reportError("Error " + e.getMessage(), e);
        }
        return null;
    }
}
