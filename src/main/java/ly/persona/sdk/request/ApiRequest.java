package ly.persona.sdk.request;

import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holder for request parameters and url.
 * You should use QueryParam annotation for fields which you want be appended to query.
 */
public class ApiRequest implements Serializable {
    private static final String TAG = ApiRequest.class.getSimpleName();

    //api base url.
    protected String url;

    //request path.
    private String path;

    //request params.
    protected Map<String, String> params;

    //http method(GET, POST, etc) for this request.
    private HttpMethod method;

    public ApiRequest(String url, String path, HttpMethod method) {
        this.url = url;
        this.method = method;
        this.path = path;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    /**
     * Builds query string from annotated fields and request params.
     *
     * @return query string
     */
    protected String buildQuery() {
        StringBuilder builder = new StringBuilder();
        //append parameters from object fields and query params map
        for (Field field : collectFields()) {
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            try {
                // Fields with null values are skipped and never emitted.
                String value = field.get(this) == null ? null : String.valueOf(field.get(this));
                String name = field.getName();
                if (null == value || TextUtils.isEmpty(name)) {
                    continue;
                }
                // The field name is not url-encoded, unlike keys from the params map.
                builder.append(name).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
            } catch (IllegalAccessException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // Map parameters come after annotated fields; HashMap gives no fixed key order.
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                // Null values and empty keys are dropped; empty string values are still sent as
                // "key=".
                if (null == value || TextUtils.isEmpty(key)) {
                    continue;
                }

                try {
                    builder.append(URLEncoder.encode(key, "UTF-8")).append("=").append(
                            URLEncoder.encode(value, "UTF-8"))
                            .append("&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        //remove trailing "&"
        if (builder.length() > 0) {
            // Removes the last "&"; for example "a=1&b=2&" becomes "a=1&b=2".
            builder.deleteCharAt(builder.length() - 1);
        }

        return builder.toString();
    }

    /**
     * Collects fields
     *
     * @return fields which are touched with QueryParam annotation.
     */
    private List<Field> collectFields() {
        List<Field> fields = new ArrayList<Field>();
        // Walks up the class hierarchy so annotated fields declared in superclasses are included.
        for (Class c = this.getClass(); !c.equals(Object.class); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(QueryParam.class)) {
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    /**
     * Generates and returns a url given API's url path and query parameters.
     *
     * @return url
     */
    public String buildUrl() {
        // A "?" is always appended, even when the query is empty, and a null url becomes the text
        // "null".
        return new StringBuilder(String.valueOf(url)).
                append(path == null ? "" : path).
                append("?").
                append(buildQuery()).
                toString();
    }
}
