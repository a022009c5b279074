// Stand-in for the Aarki offer wall (obfuscated com.aarki.a_2): showAds with a finish listener and status enum.
// There is no offer server, so a registered placement reports OK after telling the user there are no offers.
package com.aarki;

import android.app.Activity;
import android.widget.Toast;

public class a_2 {

    public interface a_3 {
        void a(d status);
    }

    public enum d {
        OK, AppNotRegistered
    }

    public static void a(Activity activity, String placementId, a_3 listener) {
        if (placementId == null || placementId.length() == 0) {
            listener.a(d.AppNotRegistered);
            return;
        }
        Toast.makeText(activity, "No offers available.", Toast.LENGTH_SHORT).show();
        listener.a(d.OK);
    }
}
