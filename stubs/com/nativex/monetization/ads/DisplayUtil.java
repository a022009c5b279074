// Stand-in for the NativeX SDK display helper: pixel/dip conversion with the display density.
package com.nativex.monetization.ads;

import android.content.Context;
import android.content.res.Resources;

public class DisplayUtil {

    public static int pixelsToDip(Context context, int pixels) {
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }

    public static int pixelsToDip(int pixels) {
        return Math.round(pixels / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dipToPixels(Context context, int dip) {
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }
}
