/*
 * Singleton that obtains a Google OAuth token for the profile scope and then resumes a recharge or
 * payout step on an attached PayoutController. attach stores the controller statically and returns
 * the shared instance. start needs an Activity context: it launches the account picker when no
 * account is known, and otherwise runs a TokenTask if the network is up. Token failures come back
 * through handleException, which opens either the Play services error dialog or the consent
 * screen.
 */
package com.draviria.recharge.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.draviria.recharge.PayoutController;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleAuthHelper {
    public String accountName;
    private Context context;
    private static PayoutController payoutController;
    private static GoogleAuthHelper INSTANCE = new GoogleAuthHelper();
    /**
     * The handler is built during class initialization, so it binds to the looper of the thread
     * that first loads this class. A message with what 1 runs the action named by pendingAction: 1
     * is a recharge, 2 a payout and 3 a gift card payment, and the last two need a selected
     * payout. It returns false, leaving the message unconsumed, when what differs or no controller
     * is attached.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean consumed = false;
            if (msg.what == 1 && payoutController != null) {
                if (payoutController.pendingAction == 1) {
                    payoutController.submitRecharge();
                } else if (payoutController.pendingAction == 2) {
                    if (payoutController.selectedPayout != null) {
                        payoutController.startPayout(payoutController.selectedPayout);
                    }
                } else if (payoutController.pendingAction == 3) {

                    if (payoutController.selectedPayout != null) {
                        payoutController.payWithGiftCard(payoutController.selectedPayout);
                    }
                }
                consumed = true;
            }
            return consumed;
        }
    });

    private GoogleAuthHelper() {
    }

    /**
     * This replaces the controller for every caller, since both the field and the instance are
     * shared.
     */
    public static GoogleAuthHelper attach(PayoutController pc) {
        payoutController = pc;
        return INSTANCE;
    }

    /**
     * The account comes from the accountName field, not from data, so it must already be set. A
     * null data intent is reported as an unknown error whatever the result code.
     */
    public void onActivityResult(int resultCode, Intent data) {
        if (data == null) {
            this.showMessage("Unknown error, click the button again");
        } else if (resultCode == Activity.RESULT_OK) {
            AuthTaskBase task = this.createTask(this, this.accountName, "oauth2:https://www.googleapis.com/auth/userinfo.profile");
            task.execute();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            this.showMessage("User rejected authorization.");
        } else {
            this.showMessage("Unknown error, click the button again");
        }
    }

    public void start(Context context) {
        // The context is kept and later cast to Activity by pickAccount, showMessage and
        // handleException, so it must be an Activity.
        this.context = context;

        if (this.context != null) {
            if (this.accountName == null) {
                this.pickAccount();
            } else {
                if (this.isNetworkAvailable()) {
                    AuthTaskBase task = this.createTask(this, this.accountName, "oauth2:https://www.googleapis.com/auth/userinfo.profile");
                    task.execute();
                } else {
                    Toast.makeText(context, "No network connection available", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void pickAccount() {
        try {
            // The picker is limited to Google accounts, and request code 1000 tags the result the
            // activity receives.
            Intent pickIntent = AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"}, false, null, null, null, null);
            ((Activity) this.context).startActivityForResult(pickIntent, 1000);
        } catch (Exception e) {
            Toast.makeText(this.context, "Unknown error, click the button again", Toast.LENGTH_SHORT).show();
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Unlike DeviceUtils, this requires a fully connected network, not one that is still
        // connecting.
        return netInfo != null && netInfo.isConnected();
    }

    private AuthTaskBase createTask(GoogleAuthHelper helper, String accountName, String scope) {
        return new TokenTask(this.context, helper, accountName, scope);
    }

    public void showMessage(final String message) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(context, "Message: " + message, Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public void handleException(final Exception e) {
        ((Activity) this.context).runOnUiThread(new Runnable() {
            public void run() {
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // Both recovery paths use request code 1002, and other exception types are
                    // ignored here.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode(), (Activity) context, 1002);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    Intent exceptionIntent = ((UserRecoverableAuthException) e).getIntent();
                    ((Activity) context).startActivityForResult(exceptionIntent, 1002);
                }

            }
        });
    }
}
