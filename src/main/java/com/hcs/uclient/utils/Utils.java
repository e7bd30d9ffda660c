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

    /**
     * Gives each contact the upper-case first letter of its name's pinyin as sortLetters ("#" when
     * it starts with no letter) and sorts the list by it ("#" last), then by name.
     */
    public static void setPinYinAndSortContacts(java.util.List<com.torlanex.jlongg.tax.bean.TaxJgjAddrList> list) {
        if (list == null) return;
        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat format = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        format.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        for (com.torlanex.jlongg.tax.bean.TaxJgjAddrList item : list) {
            if (item == null) continue;
            String name = item.getReal_name() == null ? "" : item.getReal_name().trim();
            String letter = "#";
            if (!name.isEmpty()) {
                char first = name.charAt(0);
                String[] pinyin = null;
                try {
                    pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(first, format);
                } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination ignored) {
                }
                char c = Character.toUpperCase(pinyin != null && pinyin.length > 0 ? pinyin[0].charAt(0) : first);
                if (c >= 'A' && c <= 'Z') letter = String.valueOf(c);
            }
            item.setSortLetters(letter);
        }
        java.util.Collections.sort(list, (a, b) -> {
            if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
            String la = a.getSortLetters(), lb = b.getSortLetters();
            if (!la.equals(lb)) return "#".equals(la) ? 1 : "#".equals(lb) ? -1 : la.compareTo(lb);
            return String.valueOf(a.getReal_name()).compareTo(String.valueOf(b.getReal_name()));
        });
    }

    /** An unread count as a badge shows it: "99+" past 99. */
    public static String setMessageCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }
}
