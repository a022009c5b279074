// Stand-in for Twitter Kit's TwitterSession: the signed-in user's id and account name.
package com.twitter.sdk.android.core;

public class u {
    private final long userId;
    final String accountName;

    public u(String accountName) {
        this.accountName = accountName;
        this.userId = accountName.hashCode() & 0xffffffffL;
    }

    public long a() {
        return userId;
    }
}
