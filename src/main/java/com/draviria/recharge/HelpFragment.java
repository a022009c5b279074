/*
 * A help screen that gives the user three ways to get support: a help centre, support tickets and
 * live chat. When its view is created it starts the Zendesk SDK and registers the user's identity.
 * One click listener routes taps on three rows to the matching screen. The UserSession created in
 * onCreateView supplies the email, name and mobile number that initZendesk and startLiveChat read,
 * so both depend on onCreateView having run first. The host activity must be a
 * MainFragmentActivity because the fragment casts to it.
 */
package com.draviria.recharge;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draviria.recharge.utils.AlertHelper;
import com.draviria.recharge.utils.DestroyAwareFragment;
import com.draviria.recharge.utils.Logger2;
import com.draviria.recharge.utils.UserSession;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.requests.RequestActivity;
import com.zendesk.sdk.support.SupportActivity;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.model.VisitorInfo;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.ArrayList;

public class HelpFragment extends DestroyAwareFragment implements View.OnClickListener {

    private TextView kbTV, rtTV, lcTV;
    private UserSession session;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.help_fragment, null);
        // The session is created before initZendesk because the identity built there reads the
        // email and mobile number from it.
        session = new UserSession(getActivity());
        initZendesk();
        view.findViewById(R.id.kbRL).setOnClickListener(this);
        view.findViewById(R.id.rtRL).setOnClickListener(this);
        view.findViewById(R.id.lcRL).setOnClickListener(this);

        kbTV = (TextView) view.findViewById(R.id.kbTV);
        rtTV = (TextView) view.findViewById(R.id.rtTV);
        lcTV = (TextView) view.findViewById(R.id.lcTV);

        ((MainFragmentActivity) getActivity()).offersHelper.refresh();
        return view;
    }

    /**
     * Supplies the subject line for tickets sent from the SDK's contact screens. With an app_name
     * of "App", the subject is "Request processed on App".
     */
    class ZendeskFeedbackConfig extends BaseZendeskFeedbackConfiguration {
        @Override
        public String getRequestSubject() {
            return "Request processed on " + getString(R.string.app_name);
        }
    }

    private void initZendesk() {
        // Starts the SDK with the URL, app id and OAuth client string resources. The callback only
        // logs the result, so a failed start is never shown to the user.
        ZendeskConfig.INSTANCE.init(getActivity(), getString(R.string.zd_url),
                getString(R.string.zd_appid), getString(R.string.zd_oauth), new ZendeskCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        logSuccess((String) o);
                    }

                    public void logSuccess(String object) {
                        Logger2.logMessage("Success" + object);
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // Puts the status, response body, body type and the HTTP, conversion and
                        // network error flags on one log line, split by fixed marker strings.
                        Logger2.logMessage("Error" + errorResponse.getStatus() + "======" + errorResponse.getResponseBody() + "=g=====" + errorResponse.getResponseBodyType() + "=dd=====" + errorResponse.isHTTPError() + "====sds=====" + errorResponse.isConversionError() + "==s===" + errorResponse.isNetworkError());
                    }
                });

        Identity identity = new AnonymousIdentity.Builder()
                .withEmailIdentifier(session.getEmail() + "-" + session.getMobileNumber() + "-" + getString(R.string.mojo_clone_number))
                .withExternalIdentifier(session.getMobileNumber() + "-" + getString(R.string.mojo_clone_number))
                .build();

        ZendeskConfig.INSTANCE.setIdentity(identity);
    }

    @Override
    public void onClick(View v) {
        // The view ids are checked in turn, so a click from any other view does nothing.
        if (v.getId() == R.id.kbRL) {
            openSupport();
        } else if (v.getId() == R.id.rtRL) {
            showTicketOptions();
        } else if (v.getId() == R.id.lcRL) {
            startLiveChat();
        }
    }

    private void openSupport() {
        // The contact configuration is set before the help centre opens, so a ticket started from
        // there gets the custom subject.
        ZendeskConfig.INSTANCE.setContactConfiguration(new ZendeskFeedbackConfig());
        SupportActivity.Builder supportBuilder = new SupportActivity.Builder();
        supportBuilder.show(getActivity());
    }

    private void showTicketOptions() {
        // The helper returns a list holding the dialog at index 0, the primary button at index 1
        // and the secondary button at index 2. A null result skips the whole flow.
        final ArrayList<Object> itemsList = AlertHelper.showHtmlDialog(getActivity(), "Do you want to create a new ticket or want to check your previous ones?");
        if (itemsList != null) {
            final Dialog dialog = (Dialog) itemsList.get(0);
            Button okBtn = (Button) itemsList.get(1);
            final Button csBtn = (Button) itemsList.get(2);
            // The secondary button is made visible so that both choices appear.
            csBtn.setVisibility(View.VISIBLE);
            okBtn.setText("Create New");
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(), ContactZendeskActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            csBtn.setText("History");
            csBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Opens the screen listing the user's earlier requests.
                    Intent intent = new Intent(getActivity(), RequestActivity.class);
                    startActivity(intent);
                }
            });

            dialog.setCancelable(true);
            dialog.show();
            // This runs before either button can be tapped, so the new-ticket screen gets the
            // custom subject.
            ZendeskConfig.INSTANCE.setContactConfiguration(new ZendeskFeedbackConfig());
        }
    }

    private void startLiveChat() {
        // The phone number uses the same mobile-dash-resource format as the Zendesk external
        // identifier.
        VisitorInfo visitorInfo = new VisitorInfo.Builder()
                .email(session.getEmail())
                .name(session.getUserName())
                .phoneNumber(session.getMobileNumber() + "-" + getString(R.string.mojo_clone_number))
                .build();
        ZopimChat.setVisitorInfo(visitorInfo);
        ZopimChat.SessionConfig config = new ZopimChat.SessionConfig()
                .department(getString(R.string.app_name));
        ZopimChatActivity.startActivity(getActivity(), config);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).hideMainViews();
    }

    @Override
    public void cleanup() {

    }
}
