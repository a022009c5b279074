// Stand-in for the Volley copy NativeX vendors as com.nativex.vendor.volley: the served Volley request,
// with parseNetworkResponse taking and returning this package's types.
package com.nativex.vendor.volley;

public abstract class Request<T> extends com.android.volley.Request<T> {

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        return parseNetworkResponse(new NetworkResponse(response)).response;
    }
}
