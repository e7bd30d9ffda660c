/*
 * Binds one MyRecruitItemBean to a recruitment card in a RecyclerView. setData first hides every
 * optional view, then reveals the status badges, salary, sticky-top, mass-send and
 * enterprise-equity blocks from the bean's numeric status codes. Candidate action buttons come
 * from normalBtnInit or enterpriseBtnInit, chosen by pub_type. They are ranked by
 * OperationFunction.level and cut to four before being shown, and setStickyView labels the single
 * sticky button. Click listeners are reattached on every bind: actions go to
 * WorkTopCardPublishedCallbacks, tracking goes to TrackEventCallbacks, and clickEvent records a
 * Meerkat button click.
 */
package com.torlanex.workimpl.ui.myrecruit

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.collection.ArraySet
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.workimpl.bean.workdetail.secondsToDay
import com.torlanex.workimpl.ui.findworker.view.published.CountdownTimeView
import com.torlanex.workimpl.ui.findworker.view.published.WorkTopCardPublishedCallbacks
import com.torlanex.workimpl.ui.sticky.navigationStickPage
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.basic.log.LogProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.max99
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.scaffold.extension.getCompactColor
import com.jz.scaffold.extension.ifNullOrEmpty
import com.jz.scaffold.extension.setBackgroundColorRes
import com.jz.scaffold.extension.setTextColorRes
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.workimpl.R

/**
 * tvTitle is declared as a non-null TextView, so the inflated layout must contain tv_title or
 * construction throws. Every other view keeps a platform type and is reached through ?. in
 * setData, so a layout may leave any of them out.
 */
class MyRecruitViewHolder(val item: View, private val type: String = TYPE_NONE) : RecyclerView.ViewHolder(item) {

    private val tvTitle: TextView = item.findViewById(R.id.tv_title)
    val llSalary = item.findViewById<View>(R.id.ll_salary)
    val clContent = item.findViewById<View>(R.id.cl_content)
    private val ivEnterpriseStatus = item.findViewById<ImageView>(R.id.iv_enterprise_status)
    private val tvSalary = item.findViewById<TextView>(R.id.tv_salary)
    private val tvUnit = item.findViewById<TextView>(R.id.tv_unit)
    private val ivStatus = item.findViewById<AppCompatImageView>(R.id.iv_status)
    private val tvStatus = item.findViewById<TextView>(R.id.tv_status)
    private val viewLine = item.findViewById<View>(R.id.view_line)

    private val clGroupBomb = item.findViewById<View>(R.id.cl_group_bomb)
    private val ivGroupBombStatus = item.findViewById<ImageView>(R.id.iv_group_bomb_status)
    private val tvGroupBombNumber = item.findViewById<TextView>(R.id.tv_group_bomb_number)

    private val llStickyTopping = item.findViewById<View>(R.id.ll_sticky_topping)
    private val viewCountdownSticky = item.findViewById<CountdownTimeView>(R.id.view_countdown_sticky)
    private val tvStickyCity = item.findViewById<TextView>(R.id.tv_sticky_city)

    private val tvRefresh = item.findViewById<TextView>(R.id.tv_refresh)
    private val tvStickyToTopping = item.findViewById<View>(R.id.tv_sticky_to_topping)

    private val llEnterprise = item.findViewById<View>(R.id.ll_enterprise)
    private val tvEnterpriseEquity = item.findViewById<TextView>(R.id.tv_enterprise_equity)
    private val viewCountdownEnterprise = item.findViewById<CountdownTimeView>(R.id.view_countdown_enterprise)
    private val tvEquityTipsNext = item.findViewById<TextView>(R.id.tv_equity_tip_next)

    private val tvUnPass = item.findViewById<TextView>(R.id.tv_unpass)
    val tvStop = item.findViewById<View>(R.id.tv_stop)
    val tvDelete = item.findViewById<View>(R.id.tv_delete)
    val tvGroupBombModify = item.findViewById<View>(R.id.tv_group_bomb_modify)
    val tvModify = item.findViewById<View>(R.id.tv_modify)
    val tvPublish = item.findViewById<View>(R.id.tv_publish)
    val tvFull = item.findViewById<View>(R.id.tv_full)
    val tvGroupBomb = item.findViewById<View>(R.id.tv_group_bomb)
    private val tvBombedCount = item.findViewById<TextView>(R.id.tv_bombed_count)
    private val tvCreateTime = item.findViewById<TextView>(R.id.tv_create_time)
    val tvStickyWork = item.findViewById<TextView>(R.id.tv_sticky_work)
    val llSubParent = item.findViewById<View>(R.id.ll_sub_parent)
    val tvCopy = item.findViewById<View>(R.id.tv_copy)
    val resetPublish = item.findViewById<View>(R.id.reset_publish)
    val tvExpand = item.findViewById<View>(R.id.tv_expand)

    private val viewFullStopTop = item.findViewById<View>(R.id.view_full_stop_top)
    private val tvFullStopTip = item.findViewById<TextView>(R.id.tv_full_stop_tip)

    /**
     * Meant to be called on every bind. bypassBomb lets the enterprise-equity block appear even
     * while a sticky or mass-send status of 1 or 2 would otherwise hide it.
     */
    fun setData(
        data: MyRecruitItemBean, callbacks: WorkTopCardPublishedCallbacks? = null, event: TrackEventCallbacks? = null,
        bypassBomb: Boolean = false,
    ) {
        // Every optional view is reset to GONE before anything is shown. A recycled holder would
        // otherwise keep badges and buttons from the bean it showed before, because the branches
        // below only ever switch views on.
        ivStatus?.visibility = View.GONE
        tvStatus?.visibility = View.GONE
        ivEnterpriseStatus?.visibility = View.GONE
        llSalary?.visibility = View.GONE
        clGroupBomb?.visibility = View.GONE
        llStickyTopping?.visibility = View.GONE
        tvStickyToTopping?.visibility = View.GONE
        llEnterprise?.visibility = View.GONE
        tvEquityTipsNext?.visibility = View.GONE
        tvUnPass?.visibility = View.GONE
        tvStickyWork?.visibility = View.GONE
        tvDelete?.visibility = View.GONE
        tvPublish?.visibility = View.GONE
        tvModify?.visibility = View.GONE
        tvRefresh?.visibility = View.GONE
        tvStop?.visibility = View.GONE
        tvFull?.visibility = View.GONE
        tvGroupBombModify?.visibility = View.GONE
        tvGroupBomb?.visibility = View.GONE
        tvBombedCount?.visibility = View.GONE
        resetPublish?.visibility = View.GONE
        tvExpand?.visibility = View.GONE
        viewFullStopTop?.visibility = View.GONE
        tvFullStopTip?.visibility = View.GONE

        // The enterprise label is never shown on the recruit-manage screen. Elsewhere, pub_type 2
        // gets the VIP icon and any other positive pub_type gets the enterprise icon.
        if (type != TYPE_RECRUIT_MANAGE) {
            if (data.pub_type > 0) {
                ivEnterpriseStatus?.visibility = View.VISIBLE
                ivEnterpriseStatus?.setImageResource(
                    if (data.pub_type == 2) R.drawable.work_icon_enterprise_label_vip else R.drawable.work_icon_enterprise_label_enterprise
                )
            }
        }

        // A non-null approval_status takes precedence over status. This single code drives the
        // icon badge, the text badge, the modify checks and the group-bomb modify button.
        val status = data.approval_status ?: data.status
        ivStatus?.apply {
            // Being full or expired overrides any approval code. For example, pub_type 1 that is
            // expired but not full gets the offline icon, while pub_type 0 expired gets the closed
            // icon. A paid post that is full gets the closed icon whether or not it has expired.
            if (data.is_full() || data.is_expired()) {
                visibility = View.VISIBLE
                if (type == TYPE_RECRUIT_MANAGE) {
                    if (data.pub_type > 0 && data.is_full()) setImageResource(R.drawable.work_ic_recruit_manage_closed)
                    else if (data.pub_type > 0) setImageResource(R.drawable.work_ic_recruit_manage_offline)
                    else setImageResource(R.drawable.work_ic_recruit_manage_closed)
                } else {
                    if (data.pub_type > 0 && data.is_full()) setImageResource(R.drawable.work_ic_recruit_closed)
                    else if (data.pub_type > 0) setImageResource(R.drawable.work_ic_recruit_off_line)
                    else setImageResource(R.drawable.work_ic_recruit_closed)
                }
                // The mass-send status icon is set here even though clGroupBomb only becomes
                // visible when mass_bomb status is 1 or 2.
                ivGroupBombStatus?.setImageResource(R.drawable.work_icon_find_worker_group_bomb_succ)
            } else {
                // 0, 5 and 6 are treated as in review, 2 and 4 as rejected, and 7 as pending
                // publication. 1 and 3 leave the badge GONE from the reset but still set the
                // mass-send icon, and any other code hides the badge.
                when (status) {
                    0, 5, 6 -> {
                        visibility = View.VISIBLE
                        if (type == TYPE_RECRUIT_MANAGE) setImageResource(R.drawable.work_ic_recruit_manage_reviewing)
                        else setImageResource(R.drawable.work_ic_recruit_review)
                        ivGroupBombStatus?.setImageResource(R.drawable.work_icon_find_worker_group_bomb_in_force)
                    }

                    2, 4 -> {
                        visibility = View.VISIBLE
                        if (type == TYPE_RECRUIT_MANAGE) setImageResource(R.drawable.work_ic_recruit_manage_reject)
                        else setImageResource(R.drawable.work_ic_recruit_not_pass)
                        tvUnPass?.visibility = View.VISIBLE
                        // ifNullOrEmpty swaps in the generic prompt when no rejection reason is
                        // supplied. The text-badge branch further down repeats the same two steps.
                        tvUnPass?.setText(data.reasonContent.ifNullOrEmpty("请点击查看审核未通过的原因"))
                        ivGroupBombStatus?.setImageResource(R.drawable.work_icon_find_worker_group_bomb_pause)
                    }
                    7 -> {
                        visibility = View.VISIBLE
                        if (type == TYPE_RECRUIT_MANAGE) setImageResource(R.drawable.work_ic_recruit_manage_pending)
                        else setImageResource(R.drawable.work_ic_recruit_publish)
                    }

                    1, 3 -> {
                        ivGroupBombStatus?.setImageResource(R.drawable.work_icon_find_worker_group_bomb_in_force)
                    }

                    else -> visibility = View.GONE
                }
            }
        }

        // A null title becomes empty, and embedded newlines are removed so a multi-line title
        // renders as one line.
        tvTitle.setText((data.pro_title ?: "").trim().replace("\n", ""))

        // The salary block shows when either unit or note is non-empty.
        if (!data.salary?.unit.isNullOrEmpty() || !data.salary?.note.isNullOrEmpty()) {
            // When unit is empty, note is copied into unit on the bean itself, so the change stays
            // for later binds. For example, unit null and note "面议" gives a hidden tvSalary and a
            // bold "面议" in tvUnit.
            if (data.salary?.unit.isNullOrEmpty()) data.salary?.unit = data.salary?.note

            llSalary?.visibility = View.VISIBLE
            // For a negotiable salary the note view is hidden, so the word appears only once,
            // through tvUnit.
            if (data.salary?.note == "面议") tvSalary?.visibility = View.GONE
            else {
                tvSalary?.visibility = View.VISIBLE
                tvSalary?.setText(data.salary?.note)
            }
            // The whole appended unit is bolded. The builder is copied into an immutable
            // SpannedString before it is assigned.
            tvUnit?.text = SpannedString(SpannableStringBuilder().apply {
                val start = length
                append(data.salary?.unit)
                setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            })
        }

        // A missing stick_info counts as 0 and shows no sticky UI. 1 shows the active countdown
        // and cities, 2 shows the prompt to go sticky, and any other value shows nothing.
        val stickStatus = data.stick_info?.stick_status ?: 0
        when (stickStatus) {
            1 -> {
                llStickyTopping?.visibility = View.VISIBLE
                val scopesJb = data.stick_info?.stick_scope
                if (!scopesJb.isNullOrEmpty()) {
                    // expire_time_unix is in seconds and the latest scope expiry is used. For
                    // example, expiry 1_000_100 s with now at 1_000_000_000 ms gives a countdown
                    // of 100_000 ms. An empty scope list clears both the countdown and the city
                    // text.
                    viewCountdownSticky?.setTime((data.stick_info?.stick_scope?.maxOfOrNull { it.expire_time_unix * 1000 }
                        ?: 0L) - System.currentTimeMillis())
                    // City names are joined with "、". For example, scopes for two cities A and B
                    // render as "A、B".
                    tvStickyCity?.text = data.stick_info?.stick_scope?.joinToString("、") {
                        it.city
                    }
                } else {
                    viewCountdownSticky?.setTime(0L)
                    tvStickyCity?.text = ""
                }
            }

            2 -> {
                tvStickyToTopping?.visibility = View.VISIBLE
            }
        }

        // Mass-send status 1 or 2 shows the invited count. For example, has_bomb_num 12 renders
        // "已邀约 12 人", with 12 in green and bold, and a null count shows 0.
        if (setOf(1, 2).contains(data.mass_bomb?.status ?: 0)) {
            val green = item.context.getCompactColor(R.color.scaffold_other_18)
            clGroupBomb?.visibility = View.VISIBLE
            tvGroupBombNumber?.text = SpannedString(SpannableStringBuilder().apply {
                append("已邀约 ")
                val start = length
                append((data.mass_bomb?.has_bomb_num ?: 0).toString())
                setSpan(ForegroundColorSpan(green), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                append(" 人")
            })
        }

        // 置顶生效中 群发炸单中 不显示企业权益信息
        val notShowEnterprise = (setOf(1, 2).contains(stickStatus) || setOf(1, 2).contains(
            data.mass_bomb?.status ?: 0
        ))
        // The equity block needs all of these: a post that has not expired, a positive pub_type,
        // extendsGift not true (null passes), and either bypassBomb or no sticky or mass-send
        // status of 1 or 2. For example, pub_type 2 with both statuses 0 shows "VIP权益距到期".
        if (!data.is_expired() && (bypassBomb || !notShowEnterprise) && data.pub_type > 0 && data.extendsGift != true) {
            llEnterprise?.visibility = View.VISIBLE
            // The follow-up tip only appears for the free-publish types 3 and 6.
            tvEquityTipsNext?.visibility = if (data.pub_type == 3 || data.pub_type == 6) View.VISIBLE else View.GONE
            // deadline is in seconds, so it is scaled to milliseconds before the current time is
            // subtracted.
            viewCountdownEnterprise?.setTime(data.deadline * 1000 - System.currentTimeMillis())
            tvEnterpriseEquity?.text = when (data.pub_type) {
                2 -> "VIP权益距到期"
                3, 6 -> "免费发布信息"
                else -> "企业权益距到期"
            }
        }

        // 创建时间 只显示月日时分
        val createTime = data.create_time ?: 0L
        // create_time is in seconds and is scaled to milliseconds for formatting. A null or 0
        // value leaves the text empty.
        tvCreateTime?.text = if (createTime > 0) DateUtils.long2String(
            "MM月dd日 HH:mm", createTime * 1000
        ) else ""

        // The branches are checked in priority order: closed (full, or an expired free post),
        // offline (an expired paid post), pending (7), rejected (2 or 4), in review (0, 5 or 6),
        // otherwise hidden. A paid post that is full and expired therefore reads "已关闭".
        tvStatus?.run {
            if (data.is_full() || (data.is_expired() && data.pub_type == 0)) {
                visibility = View.VISIBLE
                text = "已关闭"
                setTextColorRes(R.color.scaffold_color_999999)
                setBackgroundColorRes(R.color.scaffold_color_f7f8f9)
            } else if (data.pub_type > 0 && data.is_expired()) {
                visibility = View.VISIBLE
                text = "已下线"
                setTextColorRes(R.color.scaffold_color_999999)
                setBackgroundColorRes(R.color.scaffold_color_f7f8f9)
            } else if (status == 7) {
                visibility = View.VISIBLE
                text = "待发布"
                setTextColorRes(R.color.scaffold_fg_light_1)
                setBackgroundColorRes(R.color.scaffold_other_20)
            } else if (setOf(2, 4).contains(status)) {
                visibility = View.VISIBLE
                text = "未通过"
                setTextColorRes(R.color.scaffold_color_ff5832)
                setBackgroundColorRes(R.color.scaffold_color_ff5832_alpha_10)
                tvUnPass?.visibility = View.VISIBLE
                tvUnPass?.setText(data.reasonContent.ifNullOrEmpty("请点击查看审核未通过的原因"))
            } else if (setOf(0, 5, 6).contains(status)) {
                visibility = View.VISIBLE
                text = "审核中"
                setTextColorRes(R.color.scaffold_other_11)
                setBackgroundColorRes(R.color.scaffold_other_11_alpha_10)
            } else {
                visibility = View.GONE
            }
        }

        /**
         * 根据优先级排序最终显示的按钮
         *  例如 可选的[重新发布 修改 我要扩招 刷新]
         *  取按钮的优先级从高到低排序，获取按钮优先级前4个
         */
        val otherButtons = if (data.pub_type > 0) enterpriseBtnInit(data)
        else normalBtnInit(data)
        // Records the candidate set before ranking.
        LogProxy.instance().e("offset1111", "buttons=$otherButtons")
        // Candidates are sorted by level, highest first, and only the first four are kept. With
        // more than four candidates the lowest-level ones never reach the card. Ties keep the
        // ArraySet's iteration order because the sort is stable.
        val buttons = otherButtons.toList().sortedByDescending { it.level }.take(4)
        // The divider only shows when at least one action button will be visible.
        viewLine?.visibility = if (buttons.isNotEmpty()) View.VISIBLE else View.GONE

        if (buttons.isNotEmpty()) {
            // 发布
            if (buttons.contains(OperationFunction.PUBLISH)) tvPublish?.visibility = View.VISIBLE
            // 重新发布
            if (buttons.contains(OperationFunction.RESET)) resetPublish?.visibility = View.VISIBLE
            // 修改
            if (buttons.contains(OperationFunction.MODIFY)) tvModify?.visibility = View.VISIBLE
            // 我要扩招
            if (buttons.contains(OperationFunction.EXPEND)) tvExpand?.visibility = View.VISIBLE
            // 置顶, 去置顶，取消置顶
            setStickyView(buttons)
            // 刷新
            if (buttons.contains(OperationFunction.REFRESH)) tvRefresh?.visibility = View.VISIBLE
            // 停止招聘
            if (buttons.contains(OperationFunction.STOP)) tvStop?.visibility = View.VISIBLE
            // 已招满
            if (buttons.contains(OperationFunction.FULL)) tvFull?.visibility = View.VISIBLE
        }

        //  群发炸单 修改
        if (setOf(2, 4).contains(status) && !setOf(1, 2).contains(data.mass_bomb?.status)) tvGroupBombModify?.visibility = View.VISIBLE

        // 群发： 决定群发主入口是否显示
        if ((data.mass_bomb?.status ?: 0) > 0) {
            // Any positive mass-send status shows the entry. The unread badge shows the capped
            // count and is hidden when the count is 0 or missing.
            tvGroupBomb?.visibility = View.VISIBLE
            val bombNumS = data.mass_bomb?.bomb_num_unread ?: 0
            tvBombedCount?.text = bombNumS.max99()
            tvBombedCount?.visibility = if (bombNumS > 0) View.VISIBLE else View.GONE
        }

        if (data.confirm_notify == 1) {
            viewFullStopTop?.visibility = View.VISIBLE
            // The free post's wording points to the "已招满" button, and the paid post's wording
            // points to "停止招聘". This matches normalBtnInit offering FULL while enterpriseBtnInit
            // offers STOP.
            tvFullStopTip?.text = if (data.pub_type == 0) "若岗位已招满，请点击【已招满】" else "若岗位已招满，请点击【停止招聘】"
            tvFullStopTip?.visibility = View.VISIBLE
            tvFullStopTip?.setOnClickListener {}
        }

        /**
         * 删除岗位
         */
        tvDelete?.setOnClickListener { v ->
            event?.delete?.invoke(data)
            // The tracking callback fires on the tap, before the user confirms. The delete
            // callback runs only when the end ("确定") button is pressed, and every dialog click
            // dismisses it.
            TextContentDoubleUnfilledBtWctDialog.Builder {
                TextContentDoubleUnfilledBtWctDialog(v.context)
            }.setContentText("确认删除该招工信息？").setBottomStartBtText("取消".tintWeakColor(v.context))
                .setBottomEndBtText("确定".tintPrimaryColor(v.context)).setTitleText("提示")
                .setOnDialogViewClickListener { popup, view ->
                    if (popup is TextContentDoubleUnfilledBtWctDialog) {
                        if (view.id == popup.doubleUnfilledBtBinding.btBottomEnd.id) callbacks?.delete?.invoke(
                            view, data
                        )
                    }
                    popup.dismissPopup()
                }.build().show()
            clickEvent(data.pid, "删除")
        }

        /**
         * 去修改 重新发布
         */
        val modifyListener = View.OnClickListener { v ->
            if (v is TextView) clickEvent(data.pid, v.text.toString())
            // stickStatus is the stick_info value captured earlier in setData, not
            // operate_stick_status. Any sticky status of 1, 2 or 3 blocks editing with a toast and
            // skips the callback.
            event?.modify?.invoke(data)
            if (setOf(1, 2, 3).contains(stickStatus)) {
                v.context.showShortToast("为保证效果，置顶中的信息无法修改哦~", 0)
                return@OnClickListener
            } else {
                // Mismatches between pub_type and enterprise_id block editing, but pending posts
                // (status 7) are exempt. For example, pub_type 0, enterprise_id 5 and status 1
                // gives the toast asking to republish in the enterprise zone.
                if (setOf(1, 2, 3, 6).contains(data.pub_type) && data.enterprise_id == 0 && status != 7) {
                    v.context.showShortToast("企业专区更新升级中，暂时无法修改信息", 0)
                    return@OnClickListener
                }
                if (!setOf(1, 2, 3, 6).contains(data.pub_type) && data.enterprise_id > 0 && status != 7) {
                    v.context.showShortToast("该工种已更新为专区工种，请进入企业专区重新发布招工信息", 0)
                    return@OnClickListener
                }
            }
            // The third argument tells the callback which view was tapped: 1 for modify, 2 for
            // publish, and 0 for the group-bomb modify button that also shares this listener.
            callbacks?.modify?.invoke(
                v, data,
                when (v.id) {
                    R.id.tv_modify -> 1
                    R.id.tv_publish -> 2
                    else -> 0
                }
            )
        }
        tvModify?.setOnClickListener(modifyListener)
        tvPublish?.setOnClickListener(modifyListener)
        tvGroupBombModify?.setOnClickListener(modifyListener)

        /**
         * 设置已招满
         */
        tvFull?.setOnClickListener { v ->
            event?.full?.invoke(data)
            // Marking a post full has no confirmation dialog here. The callback runs straight away
            // after the tracking event.
            callbacks?.full?.invoke(v, data)
            clickEvent(data.pid, "已招满")
        }

        /**
         * 停止招聘
         */
        tvStop?.setOnClickListener { v ->
            clickEvent(data.pid, "停止招聘")
            // The negative button ("确认停止") triggers the stop callback. The positive button opens
            // the publish flow instead, and both dismiss the dialog.
            SimpleActionDialog.Builder(v.context)
                .setContent("停止招聘后，该信息不会对外展示，确定停止招聘吗？")
                .setNegativeButtonText("确认停止")
                .setPositiveButtonText("发布新岗位")
                .setNegativeWidthFixed(true)
                .setOnNegativeClickListener { d, _ ->
                    callbacks?.stop?.invoke(v, data)
                    d.dismiss()
                }
                .setOnPositiveClickListener { d, _ ->
                    WorkPublishRecruitUtil.navigationPublishRecruitment(1, 0)
                    d.dismiss()
                }
                .build()
                .show()
        }

        /**
         * 刷新
         */
        tvRefresh?.setOnClickListener { v ->
            callbacks?.refreshJob?.invoke(v, data)
            // Refreshing goes straight to the callback with no local state change.
            clickEvent(data.pid, "刷新")
        }

        /**
         * 群发招聘信息
         */
        tvGroupBomb?.setOnClickListener {
            // The tracking event fires first. The route receives pid narrowed to an Int under the
            // key "bean_object".
            event?.groupBomb?.invoke(data)
            // 初始化 岗位对象  跳转群发炸单页
            ARouter.getInstance().build("/message/chat/group_bomb").withInt(
                "bean_object", data.pid.toInt()
            ).navigation()
            // 更新数据 未读消息数
            data.mass_bomb?.bomb_num_unread = 0
            tvBombedCount?.visibility = View.GONE
            clickEvent(data.pid, "查看群发")
        }

        /**
         * 设置置顶
         */
        tvStickyWork?.setOnClickListener { v ->
            clickEvent(data.pid, tvStickyWork?.text.toString())
            // The action is chosen from operate_stick_status, not from the tag or label
            // setStickyView set. 0, 1, 4 and 5 open the sticky page, with 5 in subscribe mode. 2
            // cancels at once, 6 cancels only after confirmation, 3 resumes, and other values do
            // nothing.
            when (data.operate_stick_status) {
                0, 1, 4, 5 -> {
                    // 5 预约置顶
                    navigationStickPage(data.pid.toLong(), isSubscribe = data.operate_stick_status == 5)
                }

                2, 6 -> {
                    if (data.operate_stick_status == 6) {
                        TextContentDoubleUnfilledBtWctDialog.Builder {
                            TextContentDoubleUnfilledBtWctDialog(v.context)
                        }.setContentText("招工置顶，最快1分钟招到工人，你确定要取消预约置顶吗？")
                            .setBottomStartBtText("残忍取消".tintWeakColor(v.context))
                            .setBottomEndBtText("仍然置顶".tintPrimaryColor(v.context)).setTitleText("温馨提示").setOnDialogViewClickListener { popup, view ->
                                if (popup is TextContentDoubleUnfilledBtWctDialog) {
                                    // Only the start ("残忍取消") button sends the cancel with code 6.
                                    // The other button just closes the dialog.
                                    if (view.id == popup.doubleUnfilledBtBinding.btBottomStart.id) callbacks?.sticky?.invoke(
                                        v, data, "offline", 6
                                    )
                                }
                                popup.dismissPopup()
                            }.build().show()
                    } else callbacks?.sticky?.invoke(v, data, "offline", 2)
                }

                3 -> {
                    // 3 可复置顶
                    callbacks?.sticky?.invoke(v, data, "resume", 3)
                }
            }
        }

        // Extending has no confirmation dialog here. The callback runs and the tap is tracked with
        // the label "延长招聘".
        tvExpand?.setOnClickListener {
            callbacks?.expend?.invoke(data)
            clickEvent(data.pid, "延长招聘")
        }

        // 重新发布
        resetPublish?.setOnClickListener { v ->
            if (data.pub_type == 0 && data.enterprise_id != 0) {
                // A free post tied to an enterprise, or a paid post without one, only gets a
                // toast. The tracking event is recorded in all three branches, including those
                // that stop short of the callback.
                v.context.showShortToast("岗位有变更，请重新发布", 0)
            } else if (data.pub_type != 0 && data.enterprise_id == 0) {
                v.context.showShortToast("企业专区更新升级中，暂时无法重新招工", 0)
            } else callbacks?.rePublish?.invoke(data)
            clickEvent(data.pid, "重新发布")
        }

        // 详情
        item.setOnClickListener { v ->
            event?.detail?.invoke(data)
            // The whole card opens the details. Child views with their own listeners take their
            // own taps, so those do not reach here.
            callbacks?.detail?.invoke(v, data)
        }
    }

    /**
     * Builds the candidate buttons for posts with pub_type of 0 or less. The sticky checks here
     * use operate_stick_status. Example: an approved post that is neither full nor expired, with
     * sticky status 0, validity 5 and bomb status 0, yields STICKY_WORK_TOP, REFRESH and FULL.
     * With validity 2 it yields EXPEND instead of STICKY_WORK_TOP.
     */
    private fun normalBtnInit(data: MyRecruitItemBean): MutableSet<OperationFunction> {
        val otherButtons = ArraySet<OperationFunction>()
        // 审核状态
        val status = data.approval_status ?: data.status
        // 置顶状态
        val stickStatus = data.operate_stick_status
        // 炸单信息群发状态
        val bombStatus = data.mass_bomb?.status ?: 0
        // 是否招满
        val isFull = data.is_full()
        // 是否下线
        val isDown = data.is_expired()
        /**
         * 待完善状态
         * 展示发布和修改按钮
         */
        if (status == 7) {
            // A post waiting to be completed (status 7) offers publish and modify.
            otherButtons.add(OperationFunction.PUBLISH)
            otherButtons.add(OperationFunction.MODIFY)
        }

        /**
         * 审核通过
         */
        if (setOf(1, 3).contains(status)) {
            //有效期不少于3天的招工信息才能使用置顶功能。即岗位还有3天以上截至日期，才能进入置顶2个字
            val validity = data.deadline.secondsToDay()
            // For approved posts, republish and modify are offered only once the post is full or
            // expired.
            if (isFull || isDown) otherButtons.add(OperationFunction.RESET)
            if (isFull || isDown) otherButtons.add(OperationFunction.MODIFY)
            // 延长招聘
            if (validity in 1..3 && !setOf(1, 2, 3, 6).contains(stickStatus) && !isFull) otherButtons.add(OperationFunction.EXPEND)
            // 可置顶
            if (setOf(0, 4).contains(stickStatus) && !isDown && !isFull && validity > 3) otherButtons.add(
                OperationFunction.STICKY_WORK_TOP
            )
            // 2: stuck on top now, the button takes it down
            if (stickStatus == 2 && !isDown) otherButtons.add(OperationFunction.STICKY_WORK_CANCEL_TOP)
            // 刷新
            if (!isDown && !isFull) otherButtons.add(OperationFunction.REFRESH)
            // 已招满
            if (!isDown && !isFull && !setOf(1, 2).contains(bombStatus)) otherButtons.add(OperationFunction.FULL)
        }

        // 审核中 预约置顶
        if (setOf(0, 5, 6).contains(status) && !isDown && stickStatus == 5) otherButtons.add(OperationFunction.STICKY_WORK_SUBSCRIBE_TOP)
        // The set may be empty, for example for a rejected post. setData then hides the divider
        // and shows no action buttons.
        return otherButtons
    }

    /**
     * 企业专项
     */
    private fun enterpriseBtnInit(data: MyRecruitItemBean): MutableSet<OperationFunction> {
        // Same structure as normalBtnInit, but most approved-state buttons also need valid equity:
        // a positive deadline that is still in the future. STOP takes the place of FULL. Example:
        // an approved paid post whose deadline has passed gets RESET and MODIFY even if it is not
        // full or expired, and loses EXPEND, STICKY_WORK_TOP, REFRESH and STOP.
        val otherButtons = ArraySet<OperationFunction>()
        // 审核状态
        val status = data.approval_status ?: data.status
        // 置顶状态
        val stickStatus = data.operate_stick_status
        // 炸单信息群发状态
        val bombStatus = data.mass_bomb?.status ?: 0
        // 是否招满
        val isFull = data.is_full()
        // 是否下线
        val isDown = data.is_expired()
        // 权益剩余时间
        val time = data.deadline

        // 企业专区
        // 权益是否有效
        val isEquity = data.deadline > 0 && data.deadline * 1000 > System.currentTimeMillis()
        /**
         * 待完善岗位
         * 展示发布和修改按钮
         */
        if (status == 7) {
            // A post waiting to be completed offers publish and modify regardless of equity.
            otherButtons.add(OperationFunction.PUBLISH)
            otherButtons.add(OperationFunction.MODIFY)
        }

        /**
         * 招聘中
         */
        if (setOf(1, 3).contains(status)) {
            // 重新发布
            if (isDown || !isEquity || isFull) otherButtons.add(OperationFunction.RESET)
            // 编辑
            if (isDown || !isEquity || isFull) otherButtons.add(OperationFunction.MODIFY)
            //有效期不少于3天的招工信息才能使用置顶功能。即岗位还有3天以上截至日期，才能进入置顶2个字
            val validity = time.secondsToDay()
            // 延长招聘需要在VIP和企业权益有效期内
            if (validity in 1..3 && isEquity && !setOf(1, 2, 3, 6).contains(stickStatus) && !isFull) otherButtons.add(
                OperationFunction.EXPEND
            )
            //有效期不少于3天的招工信息才能使用置顶功能。即岗位还有3天以上截至日期，才能进入置顶2个字
            if (setOf(0, 4).contains(stickStatus) && !isDown && isEquity && validity > 3 && !isFull) otherButtons.add(
                OperationFunction.STICKY_WORK_TOP
            )
            // Cancelling an active sticky is offered whenever sticky status is 2 and the post has
            // not expired, whatever the equity or full state.
            if (stickStatus == 2 && !isDown) otherButtons.add(OperationFunction.STICKY_WORK_CANCEL_TOP)
            // 刷新
            if (!isDown && isEquity && !isFull) otherButtons.add(OperationFunction.REFRESH)
            // 停止招聘
            if (!isDown && isEquity && !setOf(1, 2).contains(bombStatus) && !isFull) otherButtons.add(OperationFunction.STOP)
        }

        // 审核中 预约置顶
        if (setOf(0, 5, 6).contains(status) && !isDown && stickStatus == 5) otherButtons.add(OperationFunction.STICKY_WORK_SUBSCRIBE_TOP)
        // Subscribe-sticky for posts in review is added outside the approved block, so it does not
        // depend on equity.
        return otherButtons
    }

    /**
     * Only the first button with level 6 is used, and lists without one leave tvStickyWork hidden
     * from the reset. The chosen constant is stored as the view's tag and mapped to its label,
     * with "置顶" for any unlisted constant.
     */
    private fun setStickyView(otherButtons: List<OperationFunction>) {
        if (otherButtons.isEmpty()) return
        val function = otherButtons.firstOrNull { it.level == 6 }
        if (function != null) {
            tvStickyWork?.visibility = View.VISIBLE
            tvStickyWork?.tag = function
            tvStickyWork?.text = when (function) {
                OperationFunction.STICKY_WORK_TOP -> "置顶"
                OperationFunction.STICKY_START_WORK_TOP -> "去置顶"
                OperationFunction.STICKY_WORK_CANCEL_TOP -> "取消置顶"
                OperationFunction.STICKY_WORK_LENGTHEN_TOP -> "延长置顶"
                OperationFunction.STICKY_WORK_CONTINUE_TOP -> "继续置顶"
                OperationFunction.STICKY_WORK_SUBSCRIBE_TOP -> "预约置顶"
                OperationFunction.STICKY_WORK_CANCEL_SUBSCRIBE_TOP -> "取消预约置顶"
                else -> "置顶"
            }
        }
    }


    /**
     * TYPE_NONE is the default. TYPE_RECRUIT_MANAGE switches the icon badges to the manage set and
     * hides the enterprise label.
     */
    companion object {
        const val TYPE_NONE = "type_none"

        const val TYPE_RECRUIT_MANAGE = "type_recruit_manage"
    }

    /**
     * Each button handler calls this with its label. The map carries the user id converted through
     * stringToInteger, the current page, that label and the post pid, and is reported as a button
     * click.
     */
    private fun clickEvent(pid: Number, title: String) {
        val build = MeerkatMap()
        build.append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
        build.append("page", MarkCompatUtil.getMarKatPage())
        build.append("title", title)
        build.append("pid", pid)
        AppMarKEventUtil.initialize().clickButton(build)
    }
}
