// Stand-in for the Volley copy NativeX vendors as com.nativex.vendor.volley: wraps the served Volley response.
package com.nativex.vendor.volley;

import com.android.volley.Cache;

public class Response<T> {

    public interface Listener<T> extends com.android.volley.Response.Listener<T> {
    }

    public interface ErrorListener extends com.android.volley.Response.ErrorListener {
    }

    final com.android.volley.Response<T> response;

    private Response(com.android.volley.Response<T> response) {
        this.response = response;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(com.android.volley.Response.success(result, cacheEntry));
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(com.android.volley.Response.<T>error(error));
    }
}
