/*
 * Builds a drop-down menu in code: a small dark pointer block at the top right, then one dark row
 * per item showing its menu text. A tap on a row passes that item's business type to the listener
 * and dismisses the menu. The caller places the popup and can move the pointer with
 * setImgSanJiaoMarginRight after construction.
 */
package com.torlanex.library.base.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlanex.jlongg.main.bean.ChatManagerItem;

import java.util.List;

/**
 * The "more" menu dropped below a title bar's right text: one row per item, with a small triangle pointing
 * up at the text; a tap hands the item's business type to the listener and closes the menu.
 */
public class MorePopWindow extends PopupWindow {

    public interface ClickPopWindowListener {
        /**
         * Called with the tapped item's business type.
         */
        void clickView(int view);
    }

    private final View triangle;

    public MorePopWindow(Activity activity, List<ChatManagerItem> items, ClickPopWindowListener listener) {
        super(activity);
        // Sizes are given in dp and multiplied by the density. At density 3 the pointer is 30 by
        // 18 px, and rows get 48 px of side padding.
        float density = activity.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        triangle = new View(activity);
        triangle.setBackgroundColor(0xFF333333);
        LinearLayout.LayoutParams triangleParams = new LinearLayout.LayoutParams((int) (10 * density), (int) (6 * density));
        // END gravity pins the pointer to the menu's right edge; its right margin moves it left
        // from there.
        triangleParams.gravity = android.view.Gravity.END;
        content.addView(triangle, triangleParams);
        for (ChatManagerItem item : items) {
            TextView row = new TextView(activity);
            row.setText(item.getMenu());
            row.setTextColor(Color.WHITE);
            row.setBackgroundColor(0xFF333333);
            row.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            row.setOnClickListener(v -> {
                // Each listener captures its own item, so each row reports its own type.
                listener.clickView(item.getBusinessType());
                dismiss();
            });
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent background leaves only the pointer and the rows visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** The triangle's distance from the menu's right edge, in dp. */
    public void setImgSanJiaoMarginRight(int marginRightDp) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) triangle.getLayoutParams();
        // Converts dp to pixels: 20 dp at density 2 gives a 40 px margin, and the cast drops any
        // fraction.
        params.rightMargin = (int) (marginRightDp * triangle.getResources().getDisplayMetrics().density);
        triangle.setLayoutParams(params);
    }
}
