// Stand-in for the Twitter kit handed to Fabric: takes the auth config, nothing else.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class a_2 {
    public a_2(TwitterAuthConfig authConfig) {
    }
}
