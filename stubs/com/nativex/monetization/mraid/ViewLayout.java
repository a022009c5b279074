// Stand-in for the NativeX SDK MRAID ad container view.
package com.nativex.monetization.mraid;

import android.content.Context;
import android.widget.FrameLayout;

public class ViewLayout extends FrameLayout {

    public ViewLayout(Context context) {
        super(context);
    }
}
