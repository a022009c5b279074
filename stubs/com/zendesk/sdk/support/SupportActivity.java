// Stand-in for the Zendesk SDK help centre screen: there is no help-centre server, so it shows that there are
// no articles.
package com.zendesk.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class SupportActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // The text is fixed here, while the Zendesk SDK screen loads help-centre articles.
        text.setText("There are no help articles.");
        setContentView(text);
    }

    public static class Builder {

        public void show(Context context) {
            context.startActivity(new Intent(context, SupportActivity.class));
        }
    }
}
