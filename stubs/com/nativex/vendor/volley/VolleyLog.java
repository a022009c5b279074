// Stand-in for the Volley copy NativeX vendors as com.nativex.vendor.volley: the served Volley log.
package com.nativex.vendor.volley;

public class VolleyLog extends com.android.volley.VolleyLog {
}
