// Stand-in for the Volley copy NativeX vendors as com.nativex.vendor.volley: the served Volley header parser.
package com.nativex.vendor.volley.toolbox;

public class HttpHeaderParser extends com.android.volley.toolbox.HttpHeaderParser {
}
