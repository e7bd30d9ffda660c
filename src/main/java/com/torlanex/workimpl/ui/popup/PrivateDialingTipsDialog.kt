/*
 * Shows a centered, non-cancelable dialog before a call, offering to dial through a privacy number
 * or the real number, with the layout chosen by showType. The Builder writes showType, phone
 * number, pid and uid into the dialog, and applyUiAttrs reads them to set visibility and texts,
 * logs a show_modal event and wires the buttons. Close and both dialing buttons log a click only
 * on the recruit detail page and then hand the click to the base dialog's default listener; the
 * modify link opens a help page instead.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View

import com.bytedance.applog.tracker.Tracker
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.meerkat.event.getPublicClickMap
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogPrivateDialingBinding

/**
 * 拨打前隐私号提示弹框
 */
class PrivateDialingTipsDialog constructor(
    context: Context
) : CenterDialog(
    context,
    R.style.ScaffoldDialogCenter
) {
    private val mBinding = WorkDialogPrivateDialingBinding.inflate(LayoutInflater.from(context))

    private var showType = 0
    private var phoneNum = ""
    private var pid = ""
    private var uid = ""
    private var fromType = 0
    /**
     * Read once at construction; when nonzero it lets showType 1 to 3 show the phone-number
     * message and the link for changing the secure number.
     */
    private var mDialogSwitch = 0

    init {
        setContentView(mBinding.root)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        mDialogSwitch = SetupConfigManager.getPrivacyPopStyleSwitch()
    }

    override fun adjustWindowSize() {
        // Integer math gives 85 percent of the screen width, e.g. 1080 px gives 1080*85/100 = 918
        // px.
        window?.attributes?.width = context.resources.displayMetrics.widthPixels * 85 / 100
    }

    @Suppress("DuplicatedCode")
    override fun applyUiAttrs() {
        super.applyUiAttrs()

        // This hint shows only for showType 2 or 3.
        mBinding.tvTipBottomGetRealNum.visibility =
            if (setOf(2, 3).contains(showType)) View.VISIBLE else View.GONE
        // Types 1 and 2 keep the layout's own state here; every other type, including the default
        // 0, shows the real-dialing button, and type 4 also hides the privacy button and its tip
        // and retitles the real option as a direct call.
        if (!setOf(1, 2).contains(showType)) {
            if (showType == 4) {
                mBinding.btnPrivateDialing.visibility = View.GONE
                mBinding.tvTipsReal.visibility = View.GONE
                mBinding.viewLine.visibility = View.VISIBLE
                mBinding.tvRealTitle.text = "直接拨打电话"
            }
            mBinding.btnRealDialing.visibility = View.VISIBLE
        }


        // For example showType 3 with the switch on puts the phone number into the message;
        // showType 0 or 4 skips this branch.
        if (mDialogSwitch != 0 && setOf(1, 2, 3).contains(showType)) {
            // 显示拨打更换安全号
            mBinding.tvTipsContent.text = "您的号码${phoneNum}可使用安全号呼出"
            mBinding.tvTipsContent.visibility = View.VISIBLE
            mBinding.tvGoModifyPrivateDialing.visibility = View.VISIBLE
        }

        // Logged each time applyUiAttrs runs; type is 2 for showType 1 or 2 and 1 otherwise, so
        // showType 3 or 4 logs 1, the same mapping the click events use.
        Meerkat.onEvent(
            "show_modal",
            MeerkatMap()
                .append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
                .append("page", MarkCompatUtil.getMarKatPage())
                .append("title", "隐私号弹窗")
                .append(
                    "type", when (showType) {
                        1, 2 -> 2
                        else -> 1
                    }
                )
                .append("pid", AppMarKEventUtil.stringToInteger(pid))
                .append("uid", AppMarKEventUtil.stringToInteger(uid))
        )

        mBinding.ivClose.setOnClickListener {
            Tracker.onClick(it)
            // The click event is sent only on the recruit detail page, but the click is forwarded
            // either way.
            if (TextUtils.equals(MarkCompatUtil.getMarKatPage(), "/recruit/info/detail")){
                val clickMark = getPublicClickMap("关闭隐私号弹窗", "popup", 23)
                clickMark["type"] = when (showType) {
                    1, 2 -> 2
                    else -> 1
                }
                clickMark["pid"] = AppMarKEventUtil.stringToInteger(pid)
                clickMark["uid"] = AppMarKEventUtil.stringToInteger(uid)
                AppMarKEventUtil.initialize().clickButton(clickMark)
            }

            dispatchViewClickingToDefaultListener(it)
        }
        mBinding.btnPrivateDialing.setOnClickListener {
            Tracker.onClick(it)
            if (TextUtils.equals(MarkCompatUtil.getMarKatPage(), "/recruit/info/detail")){
                // Each button sends its own label and numeric code with the same type, pid and uid
                // fields.
                val clickMark = getPublicClickMap("使用隐私号拨打", "popup", 20)
                clickMark["type"] = when (showType) {
                    1, 2 -> 2
                    else -> 1
                }
                clickMark["pid"] = AppMarKEventUtil.stringToInteger(pid)
                clickMark["uid"] = AppMarKEventUtil.stringToInteger(uid)
                AppMarKEventUtil.initialize().clickButton(clickMark)
            }

            dispatchViewClickingToDefaultListener(it)
        }
        mBinding.btnRealDialing.setOnClickListener {
            Tracker.onClick(it)
            if (TextUtils.equals(MarkCompatUtil.getMarKatPage(), "/recruit/info/detail")){
                val clickMark = getPublicClickMap("使用真实号码拨打", "popup", 21)
                clickMark["type"] = when (showType) {
                    1, 2 -> 2
                    else -> 1
                }
                clickMark["pid"] = AppMarKEventUtil.stringToInteger(pid)
                clickMark["uid"] = AppMarKEventUtil.stringToInteger(uid)
                AppMarKEventUtil.initialize().clickButton(clickMark)
            }

            dispatchViewClickingToDefaultListener(it)
        }
        mBinding.tvGoModifyPrivateDialing.setOnClickListener {
            Tracker.onClick(it)
            // Unlike the three buttons above, this link does not go through the default listener.
            CommonH5NavigationUtil.jumpToPrivatePhoneHelpPage()
        }
    }

    class Builder constructor(
        context: Context
    ) : CenterDialog.Builder<PrivateDialingTipsDialog>({
        /**
         * The base builder creates the dialog through this lambda, and the setters below write
         * straight into that instance.
         */
        PrivateDialingTipsDialog(context)
    }) {

        // Values set here are read only in applyUiAttrs, so they must be set before it runs.
        fun setShowType(showType: Int) = apply {
            mDialog.showType = showType
        }

        fun setPhoneNum(phoneNum: String) = apply {
            mDialog.phoneNum = phoneNum
        }

        fun setPid(pid: String) = apply {
            mDialog.pid = pid
        }

        fun setUid(uid: String) = apply {
            mDialog.uid = uid
        }

        fun setFromType(fromType: Int = 0) = apply {
            mDialog.fromType = fromType
        }
    }
}
