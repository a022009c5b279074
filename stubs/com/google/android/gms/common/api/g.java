// Stand-in for Google Play services' ResultCallback.
package com.google.android.gms.common.api;

public interface g<R> {
    void a(R result);
}
