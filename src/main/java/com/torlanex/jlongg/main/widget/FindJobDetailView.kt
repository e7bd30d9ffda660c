/*
 * Shows a chat message card for a job posting, filled from the JSON job details in a MessageBean,
 * which is parsed into a JobDetailMessage. The card has two alternative views, a folded top
 * summary (slTopView) and an expanded bottom view (clBottomView); every toggle shows one and hides
 * the other. The views are switched by isReadInfo, the unfold icons, or foldBottomView. Tapping
 * either view parses the JSON again, opens the job detail screen through ARouter with the pid, and
 * logs a click event with the viewer's role.
 */
package com.torlanex.jlongg.main.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.bytedance.applog.tracker.Tracker
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.MessageViewFindJobDetailBinding
import com.torlanex.jlongg.main.bean.MessageBean
import com.torlanex.jlongg.work.bean.JobDetailMessage
import com.torlanex.workimpl.bean.workdetail.WorkProperty
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.StringUtils
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.textview.setTextBoldDefault

import java.util.ArrayList

/**
 * 描述：找工作详情
 */
class FindJobDetailView @JvmOverloads constructor(
    mContext: Context, attr: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(mContext, attr, defStyleAttr) {

    /**
     * Bound in init before initEvent runs, so the click listeners attach to the inflated views.
     */
    private var mViewBinding: MessageViewFindJobDetailBinding? = null
    /**
     * Stays null until setDetailViewData is called; both click handlers check it, so taps before
     * that do nothing.
     */
    private var messageBean: MessageBean? = null
    private var mContext: Context? = null
    private var currentPid:String? =null

    init {
        // Keeps the constructor context, which toWorkDetail uses as the navigation source for
        // ARouter.
        this.mContext = mContext
        init()
    }

    private fun init() {
        // Inflates the layout with this view as parent, so it is attached as a child, then binds
        // the result.
        mViewBinding = MessageViewFindJobDetailBinding.bind(
            inflate(
                getContext(),
                R.layout.message_view_find_job_detail, this
            )
        )
        initEvent()
    }

    fun setDetailViewData(
        data: MessageBean,
        isReadInfo: Int,
        showListener: (() -> Unit)? = null
    ) {
        messageBean = data
        mViewBinding?.tvUserSalaryTop?.setTextBoldDefault()
        mViewBinding?.tvUserSalary?.setTextBoldDefault()
        if (messageBean != null) {
            // If the JSON does not parse, the method returns here, leaving earlier texts and fold
            // state untouched and never calling showListener.
            val message =
                JsonProxy.instance().fromJson(messageBean?.msg_prodetails, JobDetailMessage::class.java)
                    ?: return
            currentPid = message.pid
            mViewBinding?.messageJobDetailTitle?.text = message.pro_title
            mViewBinding?.messageJobDetailTitleTop?.text = message.pro_title
            // Each welfare tag string becomes a WorkProperty with only its name set; a null or
            // empty list hides the tag row.
            if (message.worktype_tag_welfare != null && message.worktype_tag_welfare.size > 0) {
                mViewBinding?.rvDetailTags?.visibility = View.VISIBLE
                val list = ArrayList<WorkProperty>()
                for (s in message.worktype_tag_welfare) {
                    val workProperty = WorkProperty()
                    workProperty.name = s
                    list.add(workProperty)
                }
                mViewBinding?.rvDetailTags?.setWorkLabel(list, false, null)
            } else {
                mViewBinding?.rvDetailTags?.visibility = View.GONE
            }

            mViewBinding?.tvToMap?.text = message.pro_address
            mViewBinding?.messageJobDetailDescribe?.text = message.pro_description
            mViewBinding?.tvUserSalary?.text = message.salary
            mViewBinding?.tvUserSalaryTop?.text = message.salary
            // "By you" appears only when the current user sent the message and
            // isShow_opposite_send is false. If the sender matches but the flag is true, it reads
            // "by the other side".
            mViewBinding?.tvSend?.text =
                if (messageBean!!.msg_sender == UserManager.getUserId() && !message.isShow_opposite_send) "(由你发起)" else "(对方发起)"
        }
        // A value of 1 shows the folded top summary; any other value, including 0, shows the
        // expanded bottom view.
        if (isReadInfo == 1) {
            mViewBinding?.slTopView?.visibility = VISIBLE
            mViewBinding?.clBottomView?.visibility = GONE
        } else {
            mViewBinding?.slTopView?.visibility = GONE
            mViewBinding?.clBottomView?.visibility = VISIBLE
        }
        // Called after visibility is set, so the callback sees the final layout.
        showListener?.invoke()
    }

    private fun initEvent() {
        // The top icon expands the card, and ivUnfold below folds it back.
        mViewBinding?.ivUnfoldTop?.setOnClickListener {
            Tracker.onClick(it)
            mViewBinding?.slTopView?.visibility = GONE
            mViewBinding?.clBottomView?.visibility = VISIBLE
        }
        mViewBinding?.ivUnfold?.setOnClickListener {
            Tracker.onClick(it)
            mViewBinding?.slTopView?.visibility = VISIBLE
            mViewBinding?.clBottomView?.visibility = GONE
        }

        // The JSON is parsed again on each tap rather than cached; a failed parse passes null, and
        // toWorkDetail then does nothing.
        mViewBinding?.clBottomView?.setOnClickListener {
            Tracker.onClick(it)
            if (messageBean != null) {
                toWorkDetail(
                    JsonProxy.instance().fromJson(
                        messageBean?.msg_prodetails,
                        JobDetailMessage::class.java
                    ), messageBean
                )
            }
        }
        mViewBinding?.slTopView?.setOnClickListener {
            Tracker.onClick(it)
            if (messageBean != null) {
                toWorkDetail(
                    JsonProxy.instance().fromJson(
                        messageBean?.msg_prodetails,
                        JobDetailMessage::class.java
                    ), messageBean
                )
            }
        }
    }

    private fun toWorkDetail(jobDetailMessage: JobDetailMessage?, messageBean: MessageBean?) {
        if (jobDetailMessage != null && messageBean != null) {
            ARouter.getInstance()
                .build("/work_impl/ui/work_detail/work_detail_activity")
                .withString("pid", jobDetailMessage.pid)
                .navigation(mContext)
            // Role is 1 when the current user sent the message and 2 otherwise, matching the role
            // comment in clickRecruitmentInfo.
            val role =
                if (TextUtils.equals(UserManager.getUserId(), messageBean.msg_sender)) 1 else 2
            clickRecruitmentInfo(StringUtils.stringToInt(jobDetailMessage.pid), role)
        }
    }

    /**
     * 点击招工资讯进入招工详情
     */
    private fun clickRecruitmentInfo(pid: Int, role: Int) {
        // The event records the page "/chat", the app user id converted to an integer, the pid and
        // the role.
        val map = MeerkatMap()
        map.append("page", "/chat")
        map.append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
        map.append("pid", pid)
        map.append("role", role)//角色(1=发起人2=被申请人)
        Meerkat.onEvent("click_recruitment_info", map)
    }

    /**
     * Same state as the isReadInfo == 1 branch, so other code can collapse the card without
     * rebinding data.
     */
    fun foldBottomView() {
        mViewBinding?.slTopView?.visibility = VISIBLE
        mViewBinding?.clBottomView?.visibility = GONE
    }
}
