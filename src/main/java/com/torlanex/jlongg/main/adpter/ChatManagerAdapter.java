/*
 * Inflates item_chat_manager rows and rebinds every part of a row on each call, because a recycled
 * view keeps the previous row's visibility and listener. The list is kept by reference, so changes
 * made through getList show after notifyDataSetChanged.
 */
package com.torlanex.jlongg.main.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torlanex.jlongg.R;
import com.torlanex.jlongg.main.bean.ChatManagerItem;

import java.util.List;

/** The rows of a settings-style list (item_chat_manager): title, arrow, divider; the listener hears a row's arrow. */
public class ChatManagerAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChatManagerItem> list;
    private final View.OnClickListener arrowListener;

    public ChatManagerAdapter(Context context, List<ChatManagerItem> list, View.OnClickListener arrowListener) {
        this.context = context;
        this.list = list;
        this.arrowListener = arrowListener;
    }

    public List<ChatManagerItem> getList() {
        return list;
    }

    @Override
    public int getCount() {
        // A null list gives no rows, so getItem and getView are not reached for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_manager, parent, false);
        }
        ChatManagerItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_menu)).setText(item.getMenu());
        View arrow = convertView.findViewById(R.id.iv_arrow);
        arrow.setVisibility(item.isShowArrow() ? View.VISIBLE : View.GONE);
        arrow.setOnClickListener(arrowListener);
        // setOnClickListener makes the arrow clickable even for a null listener; this resets it so
        // that a null listener leaves the arrow inert.
        arrow.setClickable(arrowListener != null);
        convertView.findViewById(R.id.v_line).setVisibility(item.isShowLine() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
