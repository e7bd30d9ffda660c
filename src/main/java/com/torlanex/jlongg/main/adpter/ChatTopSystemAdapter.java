/*
 * Binds GroupDiscussionInfo entries to rows of pinned chat entries through
 * BaseQuickAdapter.convert. The message line first takes the title, or else msg_text, and renders
 * it as HTML when it contains closing-tag markup. A switch on class_type then picks the icon and
 * may replace the text or name: it loads a remote avatar, fixes the text for the service entry,
 * tints bomb messages, or logs an exposure event. Finally the type decides whether the tips layout
 * or the action button is shown, unread counts appear when non-zero, and the button routes by
 * group id.
 */
package com.torlanex.jlongg.main.adpter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hcs.uclient.utils.DensityUtils;
import com.hcs.uclient.utils.Utils;
import com.torlanex.jlongg.R;
import com.torlanex.jlongg.main.bean.GroupDiscussionInfo;
import com.torlanex.jlongg.main.fragment.chat.CustomerServiceUtil;
import com.torlanex.jlongg.main.fragment.chat.GroupBombMessageUtil;
import com.torlanex.jongg.widget.DrawableTextView;
import com.jz.basic.imageloader.ImageLoaderOption;
import com.jz.basic.imageloader.ImageLoaderProxy;
import com.jz.common.meerkat.event.AppMarKEventUtil;
import com.jz.common.utils.HandleLoadImageUtils;
import com.jz.scaffold.jgjui.layout.JGJUIConstraintLayout;
import com.jz.scaffold.roundimage.RadiusImageView;

public class ChatTopSystemAdapter extends BaseQuickAdapter<GroupDiscussionInfo, ChatTopSystemAdapter.ViewHolder> {
    /**
     * Every row inflates chat_top_message_item into a ChatTopSystemAdapter.ViewHolder.
     */
    public ChatTopSystemAdapter() {
        super(R.layout.chat_top_message_item);
    }

    @Override
    protected void convert(final ChatTopSystemAdapter.ViewHolder helper, GroupDiscussionInfo bean) {
        if (null == bean) {
            return;
        }

        String class_type = bean.getClass_type();
        String group_name = bean.getGroup_name();
        // Kept as text so the click handler below can compare it with the fixed ids "10000" and
        // "-98".
        final String groupId = String.valueOf(bean.getGroup_id());//群组id


        helper.groupName.setText(group_name);
        helper.singImageIcon.setVisibility(View.VISIBLE);

        helper.updateTv.setClickChangeBackground(false);
        // The title wins over msg_text. Text such as "<b>new</b>" goes through Html.fromHtml,
        // while "a < b" lacks "</" and is shown as it is.
        if (TextUtils.isEmpty(bean.getTitle())) {
            if (!TextUtils.isEmpty(bean.getMsg_text()) && bean.getMsg_text().contains("</")) {
                helper.message.setText(Html.fromHtml(bean.getMsg_text()));
            } else {
                helper.message.setText(bean.getMsg_text());
            }
        } else {
            if (bean.getTitle().contains("<") && bean.getTitle().contains("</")) {
                helper.message.setText(Html.fromHtml(bean.getTitle()));
            } else {
                helper.message.setText(bean.getTitle());
            }

        }

        // class_type must not be null, since a switch on a null String throws
        // NullPointerException.
        switch (class_type) {
            case "daily_recommend"://每日推荐
                // With no head pictures the local drawable is used. Otherwise only the first URL
                // is loaded, rounded by 8dp, with the same drawable as placeholder and failure
                // image.
                if (bean.getMembers_head_pic() == null || bean.getMembers_head_pic().isEmpty()) {
                    helper.singImageIcon.setImageResource(R.drawable.message_list_chat_daily_recommend);
                    break;
                }
                String logoUrl = bean.getMembers_head_pic().get(0);
                ImageLoaderOption imageLoaderOption = new ImageLoaderOption();
                imageLoaderOption.setResFail(R.drawable.message_list_chat_daily_recommend);
                imageLoaderOption.setRoundingRadius(DensityUtils.dp2px(mContext, 8));
                imageLoaderOption.setResPlaceHolder(R.drawable.message_list_chat_daily_recommend);
                ImageLoaderProxy.instance().loadInto(mContext, HandleLoadImageUtils.getLoadUrl(logoUrl), helper.singImageIcon,
                        imageLoaderOption);

                break;
            case "smart":
                // Replaces both the message and the group name set above, whatever the bean holds.
                helper.message.setText("您好，请问有什么可以帮您？");
                helper.singImageIcon.setImageResource(R.drawable.message_list_chat_top_service);
                helper.groupName.setText("建筑工地招聘客服");
                break;
            case "massBombs":
                helper.singImageIcon.setImageResource(R.drawable.message_list_chat_top_bomb);
                // If tinting throws, the trace is printed and the row keeps the message text set
                // earlier.
                try {
                    helper.message.setText(GroupBombMessageUtil.INSTANCE.getTintFirstTarget(mContext, bean.getMsg_text()));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            case "newWorkMsg"://新工作
                // Runs on every bind, so scrolling the row back into view reports the exposure
                // again.
                markShowInfo(bean);
                helper.singImageIcon.setImageResource(R.drawable.message_list_chat_top_new_work);
                break;
            default:
                // The fallback text appears only when both the title and msg_text are empty.
                if (TextUtils.isEmpty(bean.getTitle()) && TextUtils.isEmpty(bean.getMsg_text())) {
                    helper.message.setText("消息通知都在这里");
                }
                helper.singImageIcon.setImageResource(R.drawable.message_list_chat_top_system);
                break;
        }


        // newWorkMsg shows the tips layout without the button, daily_recommend hides both, and
        // every other type shows only the button.
        if (!TextUtils.isEmpty(class_type) && ("newWorkMsg".equals(class_type) || "daily_recommend".equals(class_type))) {
            helper.mTipsLayout.setVisibility(!"newWorkMsg".equals(class_type) ? View.GONE : View.VISIBLE);
            helper.updateTv.setVisibility(View.GONE);
        } else {
            helper.mTipsLayout.setVisibility(View.GONE);
            helper.updateTv.setVisibility(View.VISIBLE);
        }


        // A zero count hides the badge. Any other count is formatted by Utils.setMessageCount.
        if (bean.getUnread_msg_count() == 0) {
            helper.unread_message_count.setVisibility(View.GONE);
        } else {
            helper.unread_message_count.setVisibility(View.VISIBLE);
            helper.unread_message_count.setText(Utils.setMessageCount(bean.getUnread_msg_count()));
        }

        // Ids other than "10000" and "-98" only record the click.
        helper.updateTv.setOnClickListener(v -> {
            Tracker.onClick(v);
            if (groupId.equals("10000")) {
                // Opens customer service with parameters built for the "/msg/box" source.
                CustomerServiceUtil.INSTANCE.startCustomerService(CustomerServiceUtil.INSTANCE.getParameterData("/msg/box"));
            } else if (groupId.equals("-98")) {//群组助手
                ARouter.getInstance().build("/message/chat/group_bomb").navigation();
            }

        });

    }

    /**
     * Holds the row's child views, looked up once when the holder is created.
     */
    static class ViewHolder extends BaseViewHolder {
        private TextView unread_message_count;
        private TextView groupName;
        private TextView message;
        private RadiusImageView singImageIcon;
        private DrawableTextView updateTv;
        private JGJUIConstraintLayout mTipsLayout;

        public ViewHolder(View view) {
            super(view);
            unread_message_count = (TextView) view.findViewById(R.id.unread_message_count);
            groupName = (TextView) view.findViewById(R.id.group_name);
            message = (TextView) view.findViewById(R.id.message);
            singImageIcon = (RadiusImageView) view.findViewById(R.id.singImageIcon);
            updateTv = (DrawableTextView) view.findViewById(R.id.dtv_join_group);
            mTipsLayout = (JGJUIConstraintLayout) view.findViewById(R.id.cl_tips);
        }
    }

    /**
     * An empty group id is sent as 0. A non-numeric id makes parseInt throw, and the catch prints
     * the trace, so no event is sent. The call passes a fixed 1, the new-work label, the class
     * type, the id and the "/msg/box" source.
     */
    private void markShowInfo(GroupDiscussionInfo info) {
        if (null == info) {
            return;
        }
        try {
            int groupId = 0;
            if (!TextUtils.isEmpty(info.group_id)) {
                groupId = Integer.parseInt(info.group_id);
            }
            AppMarKEventUtil.initialize()
                    .showAppMsgItem(
                            1,
                            "新工作通知",
                            info.class_type,
                            groupId,
                            "/msg/box");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
