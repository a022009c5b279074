// Stand-in for Facebook's GraphRequest: the me-request answers with a profile built from the token's device account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Facebook's SDK sends this request to the Graph API; the stub builds the profile from the
     * token's account name and posts it to the main thread.
     */
    public void executeAsync() {
        Map<String, String> profile = new HashMap<>();
        profile.put("id", "" + (token.accountName.hashCode() & 0xffffffffL));
        profile.put("name", token.accountName.split("@")[0]);
        profile.put("email", token.accountName);
        String fields = parameters.getString("fields");
        if (fields != null) {
            ArrayList<String> wanted = new ArrayList<>();
            for (String field : fields.split(",")) {
                wanted.add(field.trim());
            }
            profile.keySet().retainAll(wanted);
        }
        final JSONObject me = new JSONObject(profile);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
