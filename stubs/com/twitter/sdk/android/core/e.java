// Stand-in for Twitter Kit's Callback: success with a result, or failure.
package com.twitter.sdk.android.core;

public abstract class e<T> {
    public abstract void a(k<T> result);

    public abstract void a(r exception);
}
