// Stand-in for the Zopim chat screen: there is no chat server, so it shows the department and the visitor's
// name, a field to type and the lines the visitor sent.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;

public class ZopimChatActivity extends Activity {

    private static final String EXTRA_DEPARTMENT = "department";

    public static void startActivity(Context context, ZopimChat.SessionConfig config) {
        Intent intent = new Intent(context, ZopimChatActivity.class);
        intent.putExtra(EXTRA_DEPARTMENT, config.getDepartment());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_DEPARTMENT));
        VisitorInfo visitor = ZopimChat.getVisitorInfo();
        final String name = visitor == null ? "" : visitor.getName();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(this);
        nameView.setText(name);
        layout.addView(nameView);
        final TextView transcript = new TextView(this);
        layout.addView(transcript);
        final EditText input = new EditText(this);
        layout.addView(input);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    // Lines only show on this screen; unlike Zopim, nothing reaches an agent.
                    transcript.append(name + ": " + text + "\n");
                    input.setText("");
                }
            }
        });
        layout.addView(send);
        setContentView(layout);
    }
}
