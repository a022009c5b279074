// Stand-in for Twitter Kit's Twitter, the kit handed to Fabric: takes the auth config, nothing else.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {
    public Twitter(TwitterAuthConfig authConfig) {
    }
}
