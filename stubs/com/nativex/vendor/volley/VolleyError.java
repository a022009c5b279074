// Stand-in for the Volley copy NativeX vendors as com.nativex.vendor.volley: the served Volley error.
package com.nativex.vendor.volley;

public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
