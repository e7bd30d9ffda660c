/*
 * Shows a centered apology dialog that offers one free call. Tapping outside the dialog does not
 * close it, so only its three buttons do. Each button dismisses the dialog and logs a click with
 * its own seat number (31, 32 or 33). The submit button first opens the compensation page with the
 * stored work ids and city code. show() logs an exposure event each time the dialog appears.
 */
package com.torlanex.workimpl.widget

import android.content.Context
import android.os.Bundle
import com.jz.basic.tools.StringUtils
import com.jz.basic.tools.ThemeUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkDialogWorkCompensateLayoutBinding

/**
 * @desc 找工作补偿弹窗
 */
class FindWorkCompensateDialog(
    context: Context, cityCode: String = "", workIds: String = "",
    pid: Long
) : CenterDialog(context) {

    lateinit var viewBinding: WorkDialogWorkCompensateLayoutBinding
    private var mCityCode: String = cityCode
    private var mWorkIds: String = workIds
    private var mPid: Long = pid
    private var page: String = MarkCompatUtil.getMarKatPage()
    /**
     * The view is bound here, so viewBinding is not initialized before the dialog is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = WorkDialogWorkCompensateLayoutBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        setCanceledOnTouchOutside(false)

        // 标题中“免费”用主题色高亮
        viewBinding.tvTitle.text = StringUtils.setSpanColorStr(
            context, "很抱歉为你带来不好的拨打体验\n送你一次免费拨打机会", "免费", ThemeUtils.getThemeColor(context, R.attr.colorPrimary)
        )
        viewBinding.ivClose.setOnClickListener {
            dismissPopup()
            clickMark("补偿弹窗-关闭", 33)
        }
        viewBinding.tvCancel.setOnClickListener {
            dismissPopup()
            clickMark("暂时不需要", 32)
        }
        viewBinding.tvSubmit.setOnClickListener {
            // Navigation starts before dismissal, using the values captured in the constructor.
            CommonH5NavigationUtil.jumpToCompensatePage(mWorkIds, mCityCode)
            dismissPopup()
            clickMark("补偿弹窗-去拨打", 31)
        }
    }

    override fun show() {
        super.show()
        val map = getPublicInfoMap("差评补偿弹窗", "/recruit/info/detail", "main")
        AppMarKEventUtil.initialize().showModal(map)

    }

    // 点击打标方法
    private fun clickMark(title: String, seat: Int) {
        // The page is read again at click time, and the pid is passed as an Int.
        AppMarKEventUtil.initialize().clickButtonRealtime(MarkCompatUtil.getMarKatPage(), title, "popup", seat, mPid.toInt(), 0)
    }
}
