// Stand-in for Twitter Kit's TwitterApiClient: its statuses service answers show() with the session's user.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public StatusesService getStatusesService() {
        return new StatusesService();
    }

    public class StatusesService {
        /**
         * Twitter Kit fetches the tweet from Twitter; here only the session's user id succeeds.
         */
        public void show(long id, boolean trimUser, boolean includeMyRetweet, boolean includeEntities, Callback<Tweet> callback) {
            if (id != session.getUserId()) {
                callback.failure(new TwitterException("No status " + id));
                return;
            }
            String name = session.accountName.split("@")[0];
            callback.success(new Result<Tweet>(new Tweet(new User(session.accountName, 0, "", name))));
        }
    }
}
