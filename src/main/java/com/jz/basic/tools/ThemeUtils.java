package com.jz.basic.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

/** Colours and drawables as the context's theme gives them. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    /** A colour attribute of the theme (colorPrimary, scaffold_theme_*); transparent when unset. */
    public static int getThemeColor(Context context, int attr) {
        TypedValue tv = new TypedValue();
        if (context == null || !context.getTheme().resolveAttribute(attr, tv, true)) {
            return Color.TRANSPARENT;
        }
        if (tv.resourceId != 0) {
            return ContextCompat.getColor(context, tv.resourceId);
        }
        return tv.data;
    }

    /** A drawable (vector or not) for the theme; an empty one when it cannot be loaded. */
    public static Drawable getDrawable(Context context, int resId) {
        Drawable d = null;
        try {
            d = AppCompatResources.getDrawable(context, resId);
        } catch (RuntimeException ignored) {
            // missing resource: fall through to the empty drawable
        }
        return d != null ? d : new ColorDrawable(Color.TRANSPARENT);
    }

    /** The theme's colorPrimary as "#RRGGBB", for HTML text. */
    public static String themeColor2String(Context context) {
        int color = getThemeColor(context, androidx.appcompat.R.attr.colorPrimary);
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
