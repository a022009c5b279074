// Stand-in for the Volley copy NativeX vendors as com.nativex.vendor.volley: the served Volley network response.
package com.nativex.vendor.volley;

public class NetworkResponse extends com.android.volley.NetworkResponse {

    public NetworkResponse(com.android.volley.NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
    }
}
