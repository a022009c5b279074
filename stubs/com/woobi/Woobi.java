// Stand-in for the Woobi offer wall (com.woobi.Woobi): init with an event listener (the app passes none,
// and the stand-in has no events), and showOffers, which tells the user there are no offers (no offer server).
package com.woobi;

import android.app.Activity;
import android.widget.Toast;

public class Woobi {

    public static void init(Activity activity, Object eventListener) {
    }

    public static void showOffers(Activity activity, String appId, String clientId) {
        Toast.makeText(activity, "No offers available.", Toast.LENGTH_SHORT).show();
    }
}
