// Stand-in for Twitter Kit's Result: carries the data handed to a callback.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
