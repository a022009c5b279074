// Stand-in for Twitter Kit's TwitterApiClient: its statuses service answers show() with the session's user.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.a.User;
import com.twitter.sdk.android.core.a.g;

public class n {
    private final u session;

    public n(u session) {
        this.session = session;
    }

    public StatusesService b() {
        return new StatusesService();
    }

    public class StatusesService {
        public void show(long id, boolean trimUser, boolean includeMyRetweet, boolean includeEntities, e<g> callback) {
            if (id != session.a()) {
                callback.a(new r("No status " + id));
                return;
            }
            String name = session.accountName.split("@")[0];
            callback.a(new k<g>(new g(new User(session.accountName, 0, "", name))));
        }
    }
}
