// Stand-in for Twitter Kit's User model: email, friends count, location and name.
package com.twitter.sdk.android.core.a;

public class User {
    public final String a;
    public final int b;
    public final String c;
    public final String d;

    public User(String email, int friendsCount, String location, String name) {
        a = email;
        b = friendsCount;
        c = location;
        d = name;
    }
}
