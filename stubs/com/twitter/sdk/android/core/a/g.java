// Stand-in for Twitter Kit's Tweet model: the user it belongs to.
package com.twitter.sdk.android.core.a;

public class g {
    public final User b;

    public g(User user) {
        b = user;
    }
}
