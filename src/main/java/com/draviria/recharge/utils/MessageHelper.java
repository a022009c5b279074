package com.draviria.recharge.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

public class MessageHelper {

    public static void showSnackbar(Activity activity, View view, String message) {
        // A view that is not attached yet cannot host the bar, so the screen's content is used.
        View parent = view != null && view.getParent() != null ? view : activity.findViewById(android.R.id.content);
        Snackbar.make(parent, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, View anchor, String message) {
        Snackbar.make(anchor, message, Snackbar.LENGTH_LONG).show();
    }

    public static void swapViews(View hide, View show) {
        hide.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
        ((View) show.getParent()).startAnimation(new FlipAnimation(hide, show));
    }

    /**
     * Keeps the digits of a picked contact number without its country prefix (when it is written
     * with + or 00) or a trunk 0.
     * Without a prefix the last 10 digits are kept.
     */
    public static String formatNumber(String rawNumber, String countryPrefix) {
        if (rawNumber == null) {
            return "";
        }
        String number = rawNumber.replaceAll("[^0-9+]", "");
        boolean withCountry = number.startsWith("+") || number.startsWith("00");
        number = number.replaceAll("[^0-9]", "");
        if (number.startsWith("00")) {
            number = number.substring(2);
        }
        String prefix = countryPrefix == null ? "" : countryPrefix.replaceAll("[^0-9]", "");
        if (withCountry && prefix.length() > 0 && number.startsWith(prefix)) {
            number = number.substring(prefix.length());
        }
        while (number.startsWith("0")) {
            number = number.substring(1);
        }
        if (prefix.length() == 0 && number.length() > 10) {
            number = number.substring(number.length() - 10);
        }
        return number;
    }
}
