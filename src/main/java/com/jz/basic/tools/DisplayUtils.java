package com.jz.basic.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Screen sizes and unit conversions. */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    private static DisplayMetrics metrics(Context context) {
        return (context != null ? context.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dp2px(context, (float) dp);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)) + 0.5f);
    }

    /** A text size given in sp, in px (following the user's font scale). */
    public static float getScaledTextSize(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    /** The height apps can use (without the navigation bar). */
    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** The whole display's height, status and navigation bars included. */
    @SuppressWarnings("deprecation")
    public static int getScreenHeightContainStatusBarAndNavBar(Context context) {
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenHeight(context);
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.y;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The navigation bar's height as the system resources give it (0 without one). */
    public static int getResourceNavHeight(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The navigation bar's height as the window shows it now (0 when hidden or no window). */
    public static int getNavBarHeight(Window window) {
        if (window == null) {
            return 0;
        }
        View decor = window.getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int full = getScreenHeightContainStatusBarAndNavBar(window.getContext());
        int bottom = visible.bottom;
        return bottom > 0 && full > bottom ? full - bottom : 0;
    }

    public static int getNavBarHeight(Activity activity) {
        return activity == null ? 0 : getNavBarHeight(activity.getWindow());
    }
}
