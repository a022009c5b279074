/*
 * Builds and shows the app's modal dialogs on top of an Activity, and sends the two report
 * requests that one of those dialogs triggers. Most dialogs inflate the custom_alert layout into a
 * CustomDialog and hide its password labels, fields and one button, so it works as a
 * single-message box. showDigitsDialog stores the session, context and callback in static fields,
 * and handleVerification reads them later to resume a pending payout action or to send the
 * verification. showReportDialog posts a missing-recharge or missing-mojo report through
 * ApiClient, and the reply's status is routed to showMessage, showSessionExpired or
 * showNoInternet. The Context passed in is cast to Activity throughout, and the report requests
 * also cast it to MainFragmentActivity.
 */
package com.draviria.recharge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsSession;
import com.draviria.recharge.LoginActivity;
import com.draviria.recharge.MainFragmentActivity;
import com.draviria.recharge.MyApplication;
import com.draviria.recharge.PayoutController;
import com.draviria.recharge.R;
import com.draviria.recharge.network.ApiClient;
import com.draviria.recharge.network.ResponseHandler;
import com.draviria.recharge.helper.LogoutHelper;
import com.draviria.recharge.view.CustomDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AlertHelper {
    /**
     * Set only by showDigitsDialog and read by handleVerification. Being static, they hold the
     * values from the most recent Digits dialog, so a second dialog overwrites the first before
     * its verification arrives.
     */
    private static UserSession session;
    private static PayoutController callback;
    private static Context context;

    /**
     * Show session expired dialog
     */
    public static void showSessionExpired(final Context context) {
        // When the context is null or its activity is finishing, no dialog is shown. Any
        // non-Activity context fails the cast with a ClassCastException.
        if (context != null && !((Activity) context).isFinishing()) {
            CustomDialog dialog = new CustomDialog(context, -2.0f, R.color.white, false);
            // The layout's old-password label is reused as the message line, and the rest of its
            // password-change widgets are hidden below.
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
            ((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(view);
            dialog.setCancelable(false);
            dialog.setTitle(context.getString(R.string.warning));
            // Here the views are found through the inflated view. The other methods search the
            // dialog instead, which works because the view has already been added to
            // content_frame.
            TextView message = (TextView) view.findViewById(R.id.tvoldpass);
            message.setText(context.getString(R.string.session_expired_msg));
            message.setGravity(Gravity.CENTER);
            ((LinearLayout) message.getParent()).setGravity(Gravity.CENTER);
            TextView tv = (TextView) view.findViewById(R.id.tvnewpass);
            tv.setVisibility(View.GONE);
            EditText et = (EditText) view.findViewById(R.id.etoldPass);
            et.setVisibility(View.GONE);
            et = (EditText) view.findViewById(R.id.etnewPass);
            et.setVisibility(View.GONE);
            Button button = (Button) view.findViewById(R.id.btCancel);
            button.setVisibility(View.GONE);
            button = (Button) view.findViewById(R.id.btChange);
            // The spaces on each side widen the button, since its text sets its width.
            button.setText("   " + context.getString(R.string.ok) + "   ");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // OK clears the stored "email" in the "Login" preferences to an empty string
                    // and opens LoginActivity. It then finishes the current activity so that Back
                    // cannot return to it. The dialog is dismissed last.
                    SharedPreferences sf = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sf.edit();
                    editor.putString("email", "");
                    editor.commit();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * show no internet dialog
     */
    public static void showNoInternet(final Context context) {
        // Same guard and layout as showSessionExpired, with only the message and the OK handler
        // changed.
        if (context != null && !((Activity) context).isFinishing()) {
            CustomDialog dialog = new CustomDialog(context, -2.0f, R.color.white, false);
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
            ((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(view);
            dialog.setCancelable(false);
            dialog.setTitle(context.getString(R.string.warning));
            TextView message = (TextView) dialog.findViewById(R.id.tvoldpass);
            message.setText(context.getString(R.string.internet_connection_msg));
            message.setGravity(Gravity.CENTER);
            ((LinearLayout) message.getParent()).setGravity(Gravity.CENTER);
            TextView tv = (TextView) dialog.findViewById(R.id.tvnewpass);
            tv.setVisibility(View.GONE);
            EditText et = (EditText) dialog.findViewById(R.id.etoldPass);
            et.setVisibility(View.GONE);
            et = (EditText) dialog.findViewById(R.id.etnewPass);
            et.setVisibility(View.GONE);
            Button button = (Button) dialog.findViewById(R.id.btCancel);
            button.setVisibility(View.GONE);
            button = (Button) dialog.findViewById(R.id.btChange);
            button.setText("   " + context.getString(R.string.ok) + "   ");
            // OK finishes the calling activity, so this dialog closes the current screen and does
            // not let the user retry in place.
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * show Digits verification dialog
     */
    public static void showDigitsDialog(final Context context, final PayoutController callback,
                                        String message) {
        if (context != null && !((Activity) context).isFinishing()) {
            // Built here so that handleVerification can use the session through the static field
            // after the dialog is gone.
            final UserSession session = new UserSession(context);
            CustomDialog dialog = new CustomDialog(context, -2.0f, R.color.white, false);
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
            ((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(view);
            dialog.setCancelable(false);
            dialog.setTitle(context.getString(R.string.information));

            TextView tv = (TextView) dialog.findViewById(R.id.tvoldpass);
            tv.setText(message);
            tv.setGravity(Gravity.CENTER);
            ((LinearLayout) tv.getParent()).setGravity(Gravity.CENTER);
            tv = (TextView) dialog.findViewById(R.id.tvnewpass);
            tv.setVisibility(View.GONE);
            EditText et = (EditText) dialog.findViewById(R.id.etoldPass);
            et.setVisibility(View.GONE);
            et = (EditText) dialog.findViewById(R.id.etnewPass);
            et.setVisibility(View.GONE);
            // initialize object first
            AlertHelper.session = session;
            // These must be stored before the Digits button can fire, because handleVerification
            // reads all three of them.
            AlertHelper.context = context;
            AlertHelper.callback = callback;
            // The Digits button comes from the dialog layout and gets the application-wide auth
            // callback from MyApplication. The visible Verify button starts it through
            // performClick.
            final DigitsAuthButton digitsButton = (DigitsAuthButton) dialog.findViewById(R.id.digit_auth_button);
            digitsButton.setCallback(((MyApplication) context.getApplicationContext()).getAuthCallback());
            Button button = (Button) dialog.findViewById(R.id.btCancel);
            button.setText(" " + context.getString(R.string.cancel) + " ");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Without a payout callback, cancelling finishes the activity. With one, only
                    // the dialog closes, leaving the payout screen in place.
                    if (callback == null) {
                        ((Activity) context).finish();
                    }
                }
            });
            button = (Button) dialog.findViewById(R.id.btChange);
            button.setText(" " + context.getString(R.string.verify) + " ");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the Digits flow starts, so the alert is not
                    // left behind the verification UI.
                    dialog.dismiss();
                    digitsButton.performClick();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds the offer dialog in code rather than from a layout. It returns the shown dialog, or
     * null when the context is null or finishing. The listener is attached only to the OK button,
     * so dismissing the dialog is up to that listener, or to Back or an outside touch, since the
     * dialog is cancelable.
     */
    public static CustomDialog showOfferDialog(Context context, String appName, String offerAmount, View.OnClickListener listener) {
        CustomDialog dialog = null;
        if (context != null && !((Activity) context).isFinishing()) {
            // dimAmount is static on CustomDialog, so it is set before construction and stays at
            // 0.8 for any dialog created later.
            CustomDialog.dimAmount = 0.8f;
            dialog = new CustomDialog(context, -2.0f, R.color.white, false);
            dialog.setCancelable(true);
            dialog.applyStyle();
            // The dimension is truncated to whole pixels. It serves as both the container padding
            // and the bottom margin between the text blocks.
            int padding = (int) context.getResources().getDimension(R.dimen.abc_text_size_title_material_toolbar);

            LinearLayout parentLL = new LinearLayout(context);
            parentLL.setOrientation(LinearLayout.VERTICAL);
            // RIGHT gravity only moves the wrap-content OK button to the end. The text views fill
            // the width.
            parentLL.setGravity(Gravity.RIGHT);
            parentLL.setPadding(padding, padding, padding, padding);
            LinearLayout contentFrame = (LinearLayout) dialog.findViewById(R.id.content_frame);
            LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            contentFrame.addView(parentLL, parentParams);

            TextView headingTV = new TextView(context);
            headingTV.setText("Offer");
            headingTV.setTextColor(Color.BLACK);
            headingTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headingParams.setMargins(0, 0, 0, padding);

            TextView detailsTV = new TextView(context);
            // With offerAmount "500 MB" and appName "Chat", this reads "We will give you 500 MB of
            // mobile data back for using Chat app on 2G/3G/4G."
            detailsTV.setText(String.format("We will give you %s of mobile data back for using %s app on 2G/3G/4G.", offerAmount, appName));
            detailsTV.setTextColor(context.getResources().getColor(R.color.blue_shade3));
            detailsTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            LinearLayout.LayoutParams detailsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            detailsParams.setMargins(0, 0, 0, padding);

            TextView descTV = new TextView(context);
            descTV.setText(String.format("Go ahead and use the %s app for 5 to 10 minutes and then come back to see how much free mobile data you got.", appName));
            descTV.setTextColor(context.getResources().getColor(R.color.gray_a));
            descTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            descParams.setMargins(0, 0, 0, padding);

            Button okBtn = new Button(context);
            okBtn.setText("OK");
            okBtn.setTextColor(Color.DKGRAY);
            okBtn.setEms(5);
            // Reads the borderless ripple from the current theme. If the attribute is not found,
            // getResourceId returns 0 and the button gets no background.
            TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
            okBtn.setBackgroundResource(a.getResourceId(0, 0));
            okBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            okBtn.setOnClickListener(listener);
            LinearLayout.LayoutParams okBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The order of the addView calls sets the top-to-bottom order: heading, details,
            // description, then OK.
            parentLL.addView(headingTV, headingParams);
            parentLL.addView(detailsTV, detailsParams);
            parentLL.addView(descTV, descParams);
            parentLL.addView(okBtn, okBtnParams);

            dialog.show();
        }
        return dialog;
    }

    /**
     * handle verification result
     */
    public static void handleVerification(DigitsSession result,
                                          final String errorMessage) {
        // This must run after showDigitsDialog, because session and context are static fields set
        // only there. Otherwise session is null and the next calls throw.
        result.e();
        // Only a non-blank second argument is stored as the mobile code. A null or whitespace-only
        // value leaves the stored code unchanged.
        if (errorMessage != null && errorMessage.trim().length() > 0) {
            session.setMobileCode(errorMessage);
        }
        // Prefixing with "" turns the call's result into its string form before it is stored.
        session.setMobileVerified("" + result.e());
        if (callback != null) {
            // The check compares exact classes, so an instance of a PayoutController subclass
            // matches nothing here. In that case no action runs and sendVerification is skipped
            // too.
            if (callback.getClass() == PayoutController.class) {
                PayoutController controller = callback;
                // A pendingAction of 1 resubmits the recharge, 2 starts the selected payout, and 3
                // pays with a gift card. Both 2 and 3 do nothing when no payout is selected, and
                // any other value does nothing.
                if (controller.pendingAction == 1) {
                    controller.submitRecharge();
                } else if (controller.pendingAction == 2) {
                    if (controller.selectedPayout != null) {
                        controller.startPayout(controller.selectedPayout);
                    }
                } else if (controller.pendingAction == 3) {
                    if (controller.selectedPayout != null) {
                        controller.payWithGiftCard(controller.selectedPayout);
                    }
                }
            }
        } else {
            // A missing callback means verification came from outside a payout flow (sign-in), and
            // the verified number is sent to the server.
            new LogoutHelper().sendVerification(context);
        }
    }

    /**
     * show different type message
     */
    public static void showMessage(final Context context, String message,
                                   boolean isSuccess) {
        // This dialog has the same shape as the others, with the title chosen by isSuccess and an
        // OK button that only closes it.
        if (context != null && !((Activity) context).isFinishing()) {

            CustomDialog dialog = new CustomDialog(context, -2.0f, R.color.white, false);
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
            ((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(view);
            dialog.setCancelable(false);
            // True gives the information title and false gives the warning title. The report
            // requests use this to tell success from server rejections.
            if (isSuccess) {
                dialog.setTitle(context.getString(R.string.information));
            } else {
                dialog.setTitle(context.getString(R.string.warning));
            }

            TextView tv = (TextView) dialog.findViewById(R.id.tvoldpass);
            tv.setText(message);
            tv.setGravity(Gravity.CENTER);
            ((LinearLayout) tv.getParent()).setGravity(Gravity.CENTER);
            tv = (TextView) dialog.findViewById(R.id.tvnewpass);
            tv.setVisibility(View.GONE);
            EditText et = (EditText) dialog.findViewById(R.id.etoldPass);
            et.setVisibility(View.GONE);
            et = (EditText) dialog.findViewById(R.id.etnewPass);
            et.setVisibility(View.GONE);
            Button button = (Button) dialog.findViewById(R.id.btCancel);
            button.setVisibility(View.GONE);
            button = (Button) dialog.findViewById(R.id.btChange);
            button.setText("   " + context.getString(R.string.ok) + "   ");
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is not cancelable, so this OK button is the only way to close it.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Returns [dialog, OK button, cancel button] in that order, or null when nothing was shown.
     * Callers must check for null before indexing.
     */
    public static ArrayList<Object> showHtmlDialog(final Context context, String message) {
        ArrayList<Object> arrayList = null;
        if (context != null && !((Activity) context).isFinishing()) {

            CustomDialog dialog = new CustomDialog(context, -2.0f, R.color.white, false);
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
            ((LinearLayout) dialog.findViewById(R.id.content_frame)).addView(view);
            dialog.setCancelable(false);
            dialog.setTitle(context.getString(R.string.information));

            TextView tv = (TextView) dialog.findViewById(R.id.tvoldpass);
            // The message is rendered as HTML, so "<b>Done</b>" shows a bold "Done".
            tv.setText(Html.fromHtml(message));
            tv.setGravity(Gravity.CENTER);
            ((LinearLayout) tv.getParent()).setGravity(Gravity.CENTER);
            tv = (TextView) dialog.findViewById(R.id.tvnewpass);
            tv.setVisibility(View.GONE);
            EditText et = (EditText) dialog.findViewById(R.id.etoldPass);
            et.setVisibility(View.GONE);
            et = (EditText) dialog.findViewById(R.id.etnewPass);
            et.setVisibility(View.GONE);
            // The cancel button is hidden but still returned, so a caller can make it visible and
            // give it a handler.
            Button cancelButton = (Button) dialog.findViewById(R.id.btCancel);
            cancelButton.setVisibility(View.GONE);
            // No click listener is set here. The dialog is not cancelable, so it stays open until
            // the caller attaches a handler that dismisses it.
            Button button = (Button) dialog.findViewById(R.id.btChange);
            button.setText("   " + context.getString(R.string.ok) + "   ");

            dialog.show();
            // caller attaches its own listeners: dialog, OK button, cancel button
            arrayList = new ArrayList<Object>();
            arrayList.add(dialog);
            arrayList.add(button);
            arrayList.add(cancelButton);
        }
        return arrayList;
    }

    /**
     * data must hold "app_name", "mojo", "date" and "id". For mojo reports it must also hold the
     * fields that submitMissingMojo sends. isRecharge selects which labels are shown and which
     * request is posted.
     */
    public static void showReportDialog(final Context context, final LinkedHashMap<String, String> data, final boolean isRecharge) {
        if (context != null && !((Activity) context).isFinishing()) {
            final UserSession session = new UserSession(context);
            final CustomDialog dialog = new CustomDialog(context, .65f, R.color.white, false);
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.report_frag, null);
            LinearLayout contentFrame = (LinearLayout) dialog.findViewById(R.id.content_frame);
            contentFrame.addView(view);
            dialog.setCancelable(true);
            dialog.setTitle(context.getString(R.string.report));
            dialog.applyStyle();
            TextView reportTitle = (TextView) dialog.findViewById(R.id.reportTitle);
            TextView reportDesc = (TextView) dialog.findViewById(R.id.report_desc);
            TextView cancel = (TextView) dialog.findViewById(R.id.cancelTV);
            TextView report = (TextView) dialog.findViewById(R.id.reportTV);
            TextView name = (TextView) dialog.findViewById(R.id.nameTV);
            TextView mojo = (TextView) dialog.findViewById(R.id.mojoTV);
            TextView date = (TextView) dialog.findViewById(R.id.dateTV);
            final ToggleButton deviceToggle = (ToggleButton) dialog.findViewById(R.id.deviceDownloadedTB);
            final ToggleButton mojoToggle = (ToggleButton) dialog.findViewById(R.id.mojoDownloadTB);
            TableRow deviceTableRow = (TableRow) dialog.findViewById(R.id.deviceTR);
            TableRow mojoTableRow = (TableRow) dialog.findViewById(R.id.mojoTR);

            // A recharge report hides both toggle rows. It labels the "app_name" value as a phone
            // number and the "mojo" value as an amount.
            if (isRecharge) {
                deviceTableRow.setVisibility(View.GONE);
                mojoTableRow.setVisibility(View.GONE);
                reportTitle.setText(R.string.missing_recharge);
                name.setText(context.getString(R.string.ph_num) + " :  " + data.get("app_name"));
                // Concatenating the Spanned from fromHtml keeps only its plain text, so
                // "<b>20</b>" is shown as "20" without bold.
                mojo.setText(context.getString(R.string.amount) + " :  " + Html.fromHtml(data.get("mojo")));
                date.setText(context.getString(R.string.date) + " :  " + data.get("date"));
                // The description text is set only for recharges. Mojo reports keep whatever text
                // the layout defines.
                reportDesc.setText(R.string.report_recharge_msg);
            } else {
                deviceTableRow.setVisibility(View.VISIBLE);
                mojoTableRow.setVisibility(View.VISIBLE);
                reportTitle.setText(R.string.missing_mojo);
                name.setText(context.getString(R.string.name) + " :  " + data.get("app_name"));
                mojo.setText(context.getString(R.string.mojos) + " :  " + Html.fromHtml(data.get("mojo")));
                date.setText(context.getString(R.string.date) + " :  " + data.get("date"));
            }

            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            report.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Recharge reports send only the record id. Mojo reports send the whole map
                    // after the toggle answers are added to it.
                    if (isRecharge) {
                        submitMissingRecharge(context, session, data.get("id"));
                    } else {
                        // This writes into the caller's map, so after a report the map also holds
                        // "app_ever" and "app_before" as "1" or "0".
                        data.put("app_ever", deviceToggle.isChecked() ? "1" : "0");
                        data.put("app_before", mojoToggle.isChecked() ? "1" : "0");
                        submitMissingMojo(context, session, data);
                    }
                    // The dialog closes as soon as the request starts, and the server's answer
                    // appears later as a separate dialog.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


    /**
     * Unlike the other dialogs, this one has no null or finishing check, so the context must be a
     * live Activity. It also never calls setCancelable.
     */
    public static void showLogoutConfirm(final Context context){

        final CustomDialog dialog = new CustomDialog(context, -2.0f, R.color.white, false);
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_alert, null);
        LinearLayout contentFrame = (LinearLayout) dialog.findViewById(R.id.content_frame);
        contentFrame.addView(view);
        dialog.setTitle(context.getString(R.string.warning));
        TextView message = (TextView) dialog.findViewById(R.id.tvoldpass);
        TextView newPassLabel = (TextView) dialog.findViewById(R.id.tvnewpass);
        newPassLabel.setVisibility(View.GONE);
        message.setText(context.getString(R.string.want_logout_msg));
        EditText etoldPass = (EditText) dialog.findViewById(R.id.etoldPass);
        etoldPass.setVisibility(View.GONE);
        EditText etnewpass = (EditText) dialog.findViewById(R.id.etnewPass);
        etnewpass.setVisibility(View.GONE);
        Button okButton = (Button) dialog.findViewById(R.id.btChange);
        Button cancelButton = (Button) dialog.findViewById(R.id.btCancel);
        cancelButton.setText(context.getString(R.string.cancel));
        okButton.setText("  " + context.getString(R.string.ok) + "  ");
        // OK runs the same logout steps as the session-expired dialog: clear the stored email,
        // open LoginActivity, and finish this activity.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences sf = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sf.edit();
                editor.putString("email", "");
                editor.commit();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                ((Activity) context).finish();
                dialog.dismiss();
            }

        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * The context must be a MainFragmentActivity, because the progress indicator is shown here and
     * hidden in the response handler.
     */
    private static void submitMissingRecharge(final Context context, final UserSession session, String id) {
        ((MainFragmentActivity) context).showProgress();
        // Each report carries the user id, token and auth token from the session, followed by the
        // record id.
        ArrayList nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userId", session.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("token", session.getToken()));
        nameValuePairs.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
        nameValuePairs.add(new BasicNameValuePair("id", id));
        ApiClient apiClient = new ApiClient();
        // The URL is the session's base URL with the missing-recharge path appended directly, with
        // no separator added.
        apiClient.postForm(context, session.getBaseUrl() + session.getMissingRechargePath(), nameValuePairs, new ResponseHandler() {

            @Override
            public void onResponse(String responseString) {
                // hideProgress runs after every branch below, including a parse failure, so the
                // progress indicator closes whenever a response is handled.
                if (context != null) {
                    Logger2.logMessage(responseString);
                    if (responseString != null) {
                        try {
                            JSONObject response = new JSONObject(responseString);
                            String status = response.getString("status");
                            // Status "1" means success and "2" means the session expired. Any
                            // other status shows the server message with the warning title.
                            if (status.equals("1")) {
                                AlertHelper.showMessage(context, "" + response.optString("message"), true);

                            } else if (status.equals("2")) {
                                // session expired
                                AlertHelper.showSessionExpired(context);
                            } else {
                                AlertHelper.showMessage(context, "" + response.optString("message"), false);
                                // alert user
                            }
                        } catch (Exception e) {
                            // A body that is not JSON, or that has no "status" key, ends up here
                            // and shows the generic server error.
                            AlertHelper.showMessage(context, context.getString(R.string.server_error), false);
                        }
                    } else {
                        // A null body is treated as no connection. That dialog's OK finishes the
                        // activity.
                        AlertHelper.showNoInternet(context);
                    }
                    ((MainFragmentActivity) context).hideProgress();
                }
            }
        });
    }

    /**
     * Sends the report with the keys listed below. Any key missing from data is sent with a null
     * value, and "app_ever" and "app_before" are normally filled in by the report dialog.
     */
    private static void submitMissingMojo(final Context context,
                                          final UserSession session, LinkedHashMap<String, String> data) {
        ((MainFragmentActivity) context).showProgress();
        ArrayList nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userId", session.getUserId()));
        nameValuePairs.add(new BasicNameValuePair("token", session.getToken()));
        nameValuePairs.add(new BasicNameValuePair("auth_token", session.getAuthToken()));
        nameValuePairs.add(new BasicNameValuePair("id", data.get("id")));
        nameValuePairs.add(new BasicNameValuePair("app_name", data.get("app_name")));
        nameValuePairs.add(new BasicNameValuePair("mojo", data.get("mojo")));
        nameValuePairs.add(new BasicNameValuePair("missing_date", data.get("missing_date")));
        nameValuePairs.add(new BasicNameValuePair("missing_time", data.get("missing_time")));
        nameValuePairs.add(new BasicNameValuePair("app_ever", data.get("app_ever")));
        nameValuePairs.add(new BasicNameValuePair("app_before", data.get("app_before")));

        ApiClient apiClient = new ApiClient();
        apiClient.postForm(context, session.getBaseUrl() + session.getMissingMojoPath(), nameValuePairs, new ResponseHandler() {

            @Override
            public void onResponse(String responseString) {
                if (context != null) {
                    Logger2.logMessage(responseString);
                    if (responseString != null) {
                        try {
                            JSONObject response = new JSONObject(responseString);
                            String status = response.getString("status");
                            // The statuses are read the same way as for missing recharges.
                            if (status.equals("1")) {
                                AlertHelper.showMessage(context, "" + response.optString("message"), true);

                            } else if (status.equals("2")) {
                                // session expired
                                AlertHelper.showSessionExpired(context);
                            } else {
                                AlertHelper.showMessage(context, "" + response.optString("message"), false);
                                // alert user
                            }
                        } catch (Exception e) {
                            AlertHelper.showMessage(context, context.getString(R.string.server_error), false);
                        }
                    } else {
                        // As with recharges, a null response shows the no-internet dialog, and its
                        // OK closes the activity.
                        AlertHelper.showNoInternet(context);
                    }
                    ((MainFragmentActivity) context).hideProgress();
                }
            }
        });
    }

}
