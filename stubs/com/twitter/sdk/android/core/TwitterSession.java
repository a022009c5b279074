// Stand-in for Twitter Kit's TwitterSession: the signed-in user's id and account name.
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;
    final String accountName;

    public TwitterSession(String accountName) {
        this.accountName = accountName;
        // The id comes from the name's hash, unlike a real Twitter user id, and is never negative.
        this.userId = accountName.hashCode() & 0xffffffffL;
    }

    public long getUserId() {
        return userId;
    }
}
