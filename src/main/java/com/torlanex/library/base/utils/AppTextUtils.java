/*
 * Makes a text view look bold through the paint's fake-bold flag, then redraws it.
 */
package com.torlanex.library.base.utils;

import android.widget.TextView;

/** The old library's text helpers. */
public final class AppTextUtils {
    private AppTextUtils() {
    }

    public static void setTextBold(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
        textView.invalidate();
    }
}
