/*
 * Feeds a list view with one row per member, built in code as a vertical pair of text views: the
 * name above the sign-ins. The adapter holds its own copy of the rows; updateListView replaces
 * them and addMoreList extends them. The day set through setDateTime decides whether a member
 * without sign-ins shows 未签到 or a blank. With showAddress, each sign-in goes on its own line with
 * its address.
 */
package com.torlanex.library.signin.client.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlanex.library.base.SignProListBean;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's members on a day: each row the member's name and their sign-in times, earliest first, or
 * 未签到; with [showAddress] each time also carries where it was made.
 */
public class SignGroupAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * This is a private copy: changes to the caller's list reach the adapter only when passed back
     * in.
     */
    private final List<SignProListBean> list = new ArrayList<>();
    private final boolean showAddress;
    private DateTime dateTime;

    public SignGroupAdapter(Activity activity, List<SignProListBean> list, boolean showAddress) {
        this.activity = activity;
        this.showAddress = showAddress;
        if (list != null) {
            this.list.addAll(list);
        }
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public void updateListView(List<SignProListBean> rows) {
        list.clear();
        // Clearing first means a null page empties the list. Both paths notify the view once.
        addMoreList(rows);
    }

    public void addMoreList(List<SignProListBean> rows) {
        if (rows != null) {
            list.addAll(rows);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SignProListBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row is the LinearLayout built below. Child 0 is the name and child 1 the
        // sign-ins, an order the code below relies on.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            TextView name = new TextView(activity);
            name.setTextSize(16);
            name.setTextColor(0xFF333333);
            TextView signs = new TextView(activity);
            signs.setTextColor(0xFF666666);
            row.addView(name);
            row.addView(signs);
        }
        SignProListBean item = getItem(position);
        ((TextView) row.getChildAt(0)).setText(item.getUser_info() == null ? "" : item.getUser_info().getReal_name());
        // Empty text means no sign-ins: a day after now shows a blank, and any other day, or no
        // day set, shows 未签到.
        StringBuilder text = new StringBuilder();
        if (item.getSign_list() != null) {
            for (SignProListBean.SignRecord record : item.getSign_list()) {
                if (text.length() > 0) {
                    // Separators go only between entries, giving "08:01 gate\n17:30 gate" with
                    // addresses and "08:01  17:30" without.
                    text.append(showAddress ? "\n" : "  ");
                }
                text.append(record.getSign_time());
                // A null address is skipped, leaving only the time.
                if (showAddress && record.getSign_addr() != null) {
                    text.append(' ').append(record.getSign_addr());
                }
            }
        }
        ((TextView) row.getChildAt(1)).setText(text.length() > 0 ? text : (dateTime != null && dateTime.isAfterNow() ? "" : "未签到"));
        return row;
    }
}
