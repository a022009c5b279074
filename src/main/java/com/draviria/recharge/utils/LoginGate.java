package com.draviria.recharge.utils;

import android.content.Context;

import com.draviria.recharge.PayoutController;
import com.draviria.recharge.R;

/**
 * Decides whether a payout may go out now. The payout verification type the server set picks the
 * check: "1" a Google account token, "2" a verified mobile number. When the check is missing it
 * starts that verification, which resumes the controller's pending action, and returns non-zero.
 */
public class LoginGate {

    public static int check(Context context, UserSession session, PayoutController controller) {
        String type = session.getPayoutVerificationType();
        if (type.equals("1")) {
            if (controller.authHelper == null) {
                controller.authHelper = GoogleAuthHelper.attach(controller);
            }
            if (controller.authHelper.accountName == null || session.getEmailVerified().length() == 0) {
                controller.authHelper.start(context);
                return 1;
            }
        } else if (type.equals("2")) {
            if (session.getMobileVerified().length() == 0) {
                AlertHelper.showDigitsDialog(context, controller, context.getString(R.string.mobile_verificaton_signup_msg));
                return 2;
            }
        }
        return 0;
    }
}
