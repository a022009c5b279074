/*
 * Thin subclass of the library's PagerSlidingTabStrip that adds nothing beyond the constructor
 * used for XML inflation.
 */
package com.draviria.recharge.view;

import android.content.Context;
import android.util.AttributeSet;

public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
