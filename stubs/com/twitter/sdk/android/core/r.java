// Stand-in for Twitter Kit's TwitterException.
package com.twitter.sdk.android.core;

public class r extends RuntimeException {
    public r(String message) {
        super(message);
    }
}
