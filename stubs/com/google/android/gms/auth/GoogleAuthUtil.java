// Stand-in for Google Play services' GoogleAuthUtil: a token derived from the device account and scope it is given.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

public class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                // Not an OAuth token: just the account and scope, Base64-encoded.
                return Base64.encodeToString((accountName + " " + scope).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            }
        }
        throw new UserRecoverableAuthException("Account not on this device: " + accountName,
                AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null));
    }
}
