/*
 * Builds a white popup in code: a centred title above a list of the groups' names, with a tick
 * before each one marked selected. A tap on a row reports that group's name and position, then
 * dismisses the popup. The popup spans the width and wraps its height; the caller decides where it
 * appears.
 */
package com.torlanex.library.base.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torlanex.library.base.bean.SignBaseBean;
import com.torlanex.library.base.listener.CallBackSingleWheelListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet of groups under a title: the selected one is marked, a tap on a row hands its name and
 * position to the listener and closes the sheet. Subclasses size the list with {@link #getLayoutParams()}.
 */
public class ListSingleSelected extends PopupWindow {

    public ListSingleSelected(Activity activity, String title, List<SignBaseBean> items, CallBackSingleWheelListener listener) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        titleView.setTextColor(0xFF333333);
        titleView.setPadding(0, 32, 0, 32);
        content.addView(titleView);
        List<String> names = new ArrayList<>();
        for (SignBaseBean item : items) {
            // The tick is only in the shown text; the listener gets the plain group name from the
            // bean.
            names.add((item.isSelected() ? "✓ " : "") + item.getGroup_name());
        }
        ListView list = new ListView(activity);
        list.setAdapter(new android.widget.ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Positions line up with items because names was built from it in the same order.
            listener.onSelected(items.get(position).getGroup_name(), position);
            dismiss();
        });
        // The constructor calls getLayoutParams, so an override runs before the subclass's own
        // fields are set and must not rely on them.
        content.addView(list, getLayoutParams());
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Being focusable and touchable outside lets a tap outside close the sheet without a
        // selection.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /** The list's size under the title. */
    public ViewGroup.LayoutParams getLayoutParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
