/*
 * Shows a rating dialog built from the appirater layout and keeps the rating state in
 * SharedPreferences named after the package. The constructor loads that state and tryPrompt shows
 * the dialog. The rate and decline buttons each set their flag and save the whole state back. The
 * rate button also opens the store listing and marks the user as logged in through UserSession,
 * while the reminder button sets MainFragmentActivity.isPaymentFlow and closes without saving.
 * Dates, counts and version are only loaded and written back unchanged.
 */
package com.draviria.recharge.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draviria.recharge.MainFragmentActivity;
import com.draviria.recharge.R;
import com.draviria.recharge.view.CustomDialog;

import java.util.Date;

public class LoginPrompt {
    private Context context;

    /**
     * Dates are null when absent and are persisted as epoch milliseconds, with -1 meaning no date.
     */
    private Date firstUseDate;
    private Date reminderDate;
    private int useCount;
    private int sigEventCount;
    private int currentVersion;
    private boolean ratedCurrentVersion;
    private boolean declinedToRate;

    public LoginPrompt(Context ctx){
        this.context = ctx;
        loadState();
    }

    /**
     * The argument is passed along but never read: every call shows the dialog and returns true,
     * whatever was rated or declined earlier.
     */
    public boolean tryPrompt(boolean isIntialLogin){
        return shouldPrompt(isIntialLogin);
    }

    private boolean shouldPrompt(boolean isIntialLogin){
        return showRatePrompt();
    }

    /**
     * The context must be an Activity, since its LayoutInflater is used. If the package label
     * cannot be read, "unknown" is substituted into the texts.
     */
    private boolean showRatePrompt() {
        CharSequence appName = "unknown";

        try {
            appName = context.getPackageManager().getApplicationLabel(
                    context.getPackageManager().getApplicationInfo(context.getPackageName(), 0));
        } catch (final PackageManager.NameNotFoundException ignored) {
        }

        final CustomDialog dialog = new CustomDialog(context, -2.0F, R.color.white, false);

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View view = inflater.inflate(R.layout.appirater, null);

        // The inflated layout goes into the dialog's content_frame container, and the message area
        // and buttons are then looked up through the dialog, so they must exist in the appirater
        // layout.
        LinearLayout root = (LinearLayout) dialog.findViewById(R.id.content_frame);
        root.addView(view);

        dialog.setTitle(context.getString(R.string.rate_mojo));

        TextView messageArea = (TextView) dialog.findViewById(R.id.appirater_message_area);
        messageArea.setText(String
                .format(context.getString(R.string.APPIRATER_MESSAGE), appName));

        Button rateButton = (Button) dialog.findViewById(R.id.appirater_rate_button);
        rateButton.setText(String
                .format(context.getString(R.string.APPIRATER_RATE_BUTTON), appName));

        Button rateReminder = (Button) dialog.findViewById(R.id.appirater_rate_later_button);
        Button rateCancel = (Button) dialog.findViewById(R.id.appirater_cancel_button);

        rateButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Uri uri = Uri.parse(String.format("market://details?id=%s", context.getPackageName()));
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                    // Without a store app nothing opens; the tap still counts as rated.
                }

                // The flag is saved before the dialog closes, and the login flag in UserSession is
                // set by the same tap.
                ratedCurrentVersion = true;
                saveState();
                new UserSession(context).setLoggedIn(true);
                dialog.dismiss();
            }
        });

        rateReminder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // No reminder date or other state is stored, so this choice is not remembered by
                // later instances.
                MainFragmentActivity.isPaymentFlow = true;
                dialog.dismiss();
            }
        });
        rateCancel.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                declinedToRate = true;
                saveState();
                dialog.dismiss();
            }
        });

        dialog.show();

        return true;
    }


    /**
     * State is read only when the first-use key exists. On a fresh install every field keeps its
     * Java default: null dates, zero counts and false flags.
     */
    private void loadState(){

        SharedPreferences settings =
                context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE);

        if(settings.contains("APPIRATER_FIRST_USE_DATE")){

            final long epoch = -1L;

            long epochFirstUseDate = settings.getLong("APPIRATER_FIRST_USE_DATE", epoch);
            // A stored -1 leaves the date null, while 1000 gives a Date one second after the
            // epoch.
            if (epoch != epochFirstUseDate) {
                firstUseDate = new Date(epochFirstUseDate);
            }

            long epochReminderRequestDate = settings.getLong(
                    "APPIRATER_REMINDER_REQUEST_DATE", epoch);
            if (epoch != epochReminderRequestDate) {
                reminderDate = new Date(epochReminderRequestDate);
            }

            useCount = settings.getInt("APPIRATER_USE_COUNT", 0);
            sigEventCount = settings.getInt("APPIRATER_SIG_EVENT_COUNT", 0);
            currentVersion = settings.getInt("APPIRATER_CURRENT_VERSION", 0);
            ratedCurrentVersion = settings.getBoolean("APPIRATER_RATED_CURRENT_VERSION", false);
            declinedToRate = settings.getBoolean("APPIRATER_DECLINED_TO_RATE", false);
        }
    }
    /**
     * Writes every field in one batch and commits synchronously, so a later instance's loadState
     * sees the change. A null date is written as -1, which loadState maps back to null.
     */
    private void saveState() {
        SharedPreferences settings =
                context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        final long epoch = -1L;
        editor.putLong("APPIRATER_FIRST_USE_DATE", (firstUseDate != null ? firstUseDate.getTime()
                : epoch));
        editor.putLong("APPIRATER_REMINDER_REQUEST_DATE", (reminderDate != null ? reminderDate
                .getTime() : epoch));
        editor.putInt("APPIRATER_USE_COUNT", useCount);
        editor.putInt("APPIRATER_SIG_EVENT_COUNT", sigEventCount);
        editor.putInt("APPIRATER_CURRENT_VERSION", currentVersion);
        editor.putBoolean("APPIRATER_RATED_CURRENT_VERSION", ratedCurrentVersion);
        editor.putBoolean("APPIRATER_DECLINED_TO_RATE", declinedToRate);

        editor.commit();
    }

}
