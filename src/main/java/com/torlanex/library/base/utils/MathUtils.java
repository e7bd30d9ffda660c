package com.torlanex.library.base.utils;

import java.math.BigDecimal;

/** Figures held as text. */
public final class MathUtils {
    private MathUtils() {
    }

    /** Compares two decimal numbers given as text (-1, 0, 1); text that is no number counts as 0. */
    public static int compareTo(String a, String b) {
        return toDecimal(a).compareTo(toDecimal(b));
    }

    private static BigDecimal toDecimal(String s) {
        try {
            return new BigDecimal(s.trim().replace(",", ""));
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }
}
