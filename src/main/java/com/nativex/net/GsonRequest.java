/*
 * Sends a Volley request with an optional UTF-8 JSON body and parses the reply into the given
 * class with Gson. Volley calls parseNetworkResponse to turn the raw bytes into a success or error
 * result. deliverResponse then hands a successful value to the listener. Volley reads headers and
 * body when it builds the HTTP call, so headers should be added before the request is queued.
 */
package com.nativex.net;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    /**
     * Resolves to application/json; charset=utf-8 and is sent as the body's content type.
     */
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");
    private Map<String, String> headers = new HashMap<String, String>();
    private Gson gson = new Gson();
    private Class<T> clazz;
    private final Response.Listener<T> listener;
    private final String body;

    public GsonRequest(int method, String url, Class<T> clazz, String body, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        this.body = body;
        // Set in the constructor so every request asks for JSON; a later addHeader with the same
        // key replaces it.
        addHeader("Accept", "application/json");
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;

        try {
            // Decodes the bytes with the charset named in the reply's Content-Type header.
            String json = new String(response.data,
                HttpHeaderParser.parseCharset(response.headers));
            // Cache headers are parsed too, so Volley can reuse the reply under its caching rules.
            result = Response.success(
                gson.fromJson(json, clazz),
                HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new VolleyError(e));
        } catch (JsonSyntaxException e) {
            // Malformed JSON becomes an error result, which Volley routes to the error listener
            // instead of deliverResponse.
            result = Response.error(new VolleyError(e));
        }
        return result;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() {
        byte[] result = null;

        try {
            // A null body yields null, so no body bytes are sent.
            result = body == null ? null : body.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
        }

        return result;
    }
}
