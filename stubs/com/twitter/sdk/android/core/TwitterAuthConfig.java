// Stand-in for Twitter Kit's TwitterAuthConfig: takes the app's consumer key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /**
     * Both arguments are ignored here, while Twitter Kit keeps them for signing requests.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
