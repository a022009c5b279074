// Stand-in for the Zendesk SDK request list screen: lists the requests kept on this device. The request ids
// are kept by the in-tree RequestStorage, their subject and message in a preferences file of this stand-in.
package com.zendesk.sdk.requests;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendesk.sdk.storage.SdkStorage;

import java.util.List;

public class RequestActivity extends Activity {

    private static final String PREFS_NAME = "zendesk-requests";

    /**
     * Not a Zendesk SDK method; stores subject and message under a millisecond-time id in local
     * preferences.
     */
    public static void keepRequest(Context context, String subject, String message) {
        String id = String.valueOf(System.currentTimeMillis());
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(id + "-subject", subject)
                .putString(id + "-message", message)
                .apply();
        SdkStorage.INSTANCE.requests().storeRequestId(id);
    }

    /**
     * The Zendesk SDK loads requests from its server; this reads only ones kept here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<String> ids = SdkStorage.INSTANCE.requests().getStoredRequestIds();
        if (ids.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("You have no requests.");
            list.addView(empty);
        }
        for (String id : ids) {
            TextView item = new TextView(this);
            item.setText(prefs.getString(id + "-subject", "") + "\n" + prefs.getString(id + "-message", ""));
            list.addView(item);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }
}
