/*
 * Sets a system font family and style on a TextView, with one public method per kind of label.
 * Each public method only picks a family name and NORMAL or BOLD and hands them to setFont. None
 * of them reads its Context argument.
 */
package com.draviria.recharge.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the app's fonts (system font families) to labels.
 */
public class TextStyler {

    public static void applyStyle(TextView textView, Context context) {
        setFont(textView, "sans-serif-medium", Typeface.NORMAL);
    }

    public static void styleMenuText(TextView textView, Context context) {
        setFont(textView, "sans-serif-light", Typeface.NORMAL);
    }

    public static void styleFooterText(TextView textView, Context context) {
        setFont(textView, "sans-serif-condensed", Typeface.NORMAL);
    }

    public static void styleButton(TextView textView, Context context) {
        setFont(textView, "sans-serif-medium", Typeface.BOLD);
    }

    public static void applyAmountStyle(TextView textView, Context context) {
        setFont(textView, "sans-serif-light", Typeface.BOLD);
    }

    public static void applyOfferStyle(TextView textView, Context context) {
        setFont(textView, "sans-serif", Typeface.BOLD);
    }

    private static void setFont(TextView textView, String family, int style) {
        // A null view is ignored, so a caller can pass a lookup result without checking it first.
        // Typeface.create builds the face from the family name and style, for example
        // "sans-serif-light" with BOLD for amounts.
        if (textView != null) {
            textView.setTypeface(Typeface.create(family, style));
        }
    }
}
