// Stand-in for Twitter Kit's Result: carries the data handed to a callback.
package com.twitter.sdk.android.core;

public class k<T> {
    public final T a;

    public k(T data) {
        a = data;
    }
}
