// Stand-in for the Aarki offer wall (com.aarki.Aarki): showAds with a finish listener and status enum.
// There is no offer server, so a registered placement reports OK after telling the user there are no offers.
package com.aarki;

import android.app.Activity;
import android.widget.Toast;

public class Aarki {

    public interface AarkiListener {
        void onFinished(Status status);
    }

    public enum Status {
        OK, AppNotRegistered
    }

    public static void showAds(Activity activity, String placementId, AarkiListener listener) {
        if (placementId == null || placementId.length() == 0) {
            listener.onFinished(Status.AppNotRegistered);
            return;
        }
        Toast.makeText(activity, "No offers available.", Toast.LENGTH_SHORT).show();
        listener.onFinished(Status.OK);
    }
}
