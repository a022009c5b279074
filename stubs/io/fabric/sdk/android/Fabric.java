// Stand-in for Fabric (kit bootstrap, Fabric.with): takes the kits and does nothing else.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Unlike Fabric, this stub never starts the kits.
     */
    public static void with(Context context, Object... kits) {
    }
}
