// Stand-in for Twitter Kit's Tweet model: the user it belongs to.
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final User user;

    public Tweet(User user) {
        this.user = user;
    }
}
