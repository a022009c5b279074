// Stand-in for Twitter Kit's User model: email, friends count, location and name.
package com.twitter.sdk.android.core.models;

public class User {
    public final String email;
    public final int friendsCount;
    public final String location;
    public final String name;

    public User(String email, int friendsCount, String location, String name) {
        this.email = email;
        this.friendsCount = friendsCount;
        this.location = location;
        this.name = name;
    }
}
