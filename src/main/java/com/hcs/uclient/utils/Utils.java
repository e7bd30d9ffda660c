package com.hcs.uclient.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

/** The old app's view and text helpers, the members its pages call. */
public final class Utils {
    private Utils() {
    }

    /** Text in grey #666666 for Html.fromHtml. */
    public static String getHtmlColor666666(String text) {
        return "<font color='#666666'>" + text + "</font>";
    }

    /** Text in black #000000 for Html.fromHtml. */
    public static String getHtmlColor000000(String text) {
        return "<font color='#000000'>" + text + "</font>";
    }

    public static void setBackGround(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /** Stops a global layout listener from hearing more layouts of the view. */
    public static void removeLoadCallBack(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /** A number given as text with the given count of decimals (rounded half up); text that is no number comes back as it is. */
    public static String formatNumber(String number, int decimals) {
        try {
            return new java.math.BigDecimal(number.trim()).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
        } catch (RuntimeException e) {
            return number;
        }
    }

    /** An unread count as a badge shows it: "99+" past 99. */
    public static String setMessageCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
