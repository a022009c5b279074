// Stand-in for the Zendesk SDK contact screen: takes a message from the stored identity and keeps it as a
// request (RequestActivity lists it), with the subject from the contact configuration.
package com.zendesk.sdk.feedback.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.RequestActivity;
import com.zendesk.sdk.storage.SdkStorage;

public class ContactZendeskActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        Identity identity = SdkStorage.INSTANCE.identity().getIdentity();
        if (identity instanceof AnonymousIdentity) {
            TextView from = new TextView(this);
            from.setText("From: " + ((AnonymousIdentity) identity).getEmail());
            layout.addView(from);
        }

        BaseZendeskFeedbackConfiguration configuration = ZendeskConfig.INSTANCE.getContactConfiguration();
        final String subject = configuration == null ? "" : configuration.getRequestSubject();
        TextView subjectView = new TextView(this);
        subjectView.setText(subject);
        layout.addView(subjectView);

        final EditText message = new EditText(this);
        message.setHint("How can we help you?");
        layout.addView(message);

        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = message.getText().toString().trim();
                if (text.length() == 0) {
                    message.setError("Please enter a message");
                    return;
                }
                // The Zendesk SDK submits the request to the Zendesk server; this only saves it on
                // the device for RequestActivity.
                RequestActivity.keepRequest(ContactZendeskActivity.this, subject, text);
                finish();
            }
        });
        layout.addView(send);
        setContentView(layout);
    }
}
