// Stand-in for Facebook's AccessToken: the signed-in account the token was issued for.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    final String accountName;

    public AccessToken(String accountName) {
        this.accountName = accountName;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
