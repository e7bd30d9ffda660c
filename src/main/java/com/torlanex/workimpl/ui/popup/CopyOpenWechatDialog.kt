/*
 * Shows a centered, fixed-width dialog that cannot be cancelled and displays a WeChat account with
 * the account highlighted in its text. The copy button logs a click event and copies the account
 * to the clipboard. It then runs the compliance alert for the WeChat chat scene, whose confirm
 * callback opens WeChat, and closes the dialog. The init block inflates the binding before
 * applyUiAttrs attaches listeners to its views. bindWechatAccount must be called to supply both
 * the copied value and the displayed text.
 */
package com.torlanex.workimpl.ui.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.ExternalAppUtils
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.R
import com.jz.scaffold.getActivity
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.tintFirstTarget
import com.jz.workimpl.databinding.WorkDialogCopyOpenWechatBinding

class CopyOpenWechatDialog(context: Context) :
    CenterDialog(context, com.jz.scaffold.R.style.ScaffoldDialogCenterWithBackground) {

    private lateinit var mViewBinding: WorkDialogCopyOpenWechatBinding

    /**微信号*/
    private var wechatAccount: String? = null

    /**埋点当前页参数*/
    private var markEventCurrentPage: String? = null

    init {
        // The binding must be assigned here, before applyUiAttrs, because every listener set there
        // reads mViewBinding and would fail on an uninitialized lateinit.
        mViewBinding = WorkDialogCopyOpenWechatBinding.inflate(LayoutInflater.from(context))
        setContentView(mViewBinding.root)
        applyUiAttrs()
    }

    /**
     * Fixes the width at 270dp converted to pixels and lets the height wrap the content; it does
     * nothing when the dialog has no window.
     */
    override fun adjustWindowSize() {
        val window: Window? = window ?: return
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams?.width = DisplayUtils.dp2px(context, 270)
        window?.attributes = layoutParams
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()
        // Back press and outside taps are both disabled, so only ivClose or the copy button can
        // close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        mViewBinding.ivClose.setOnClickListener {
            dismiss()
        }
        mViewBinding.tvCopyOpenWechat.setOnClickListener {
            markEvent("复制并前往微信")
            // Copies whatever value bindWechatAccount last stored.
            KeyboardUtils.setClipboardContent(getActivity(it), wechatAccount)
            ComplianceAlertConfig.showIfNeeded(
                context,
                ComplianceAlertConfig.Scene.CHAT_WECHAT,
                onConfirm = {
                    if (!ExternalAppUtils.openWechatApp(context)) {
                        JgjCommonToast.instance().showShortToast(context, "检查到您手机没有安装微信，请安装后使用该功能", -1)
                    }
                }
            )
            // Runs right after showIfNeeded returns, so onConfirm may fire after this dialog is
            // gone; it only uses context.
            dismiss()
        }
    }

    /**
     * 设置埋点当前页面参数
     * */
    fun setMarkEventCurrentPage(markEventCurrentPage: String?) {
        this.markEventCurrentPage = markEventCurrentPage
    }

    /**
     * 绑定微信号
     * */
    fun bindWechatAccount(wechatAccount: String?) {
        this.wechatAccount = wechatAccount
        // For an account "abc123", tintFirstTarget colors only the first "abc123" in this sentence
        // with the theme's colorPrimary.
        val content = "添加工友微信号${wechatAccount}，请在微信-添加朋友-搜索框中粘贴并添加为好友，添加后会拉你进工友群"
        mViewBinding.tvContent.text = content.tintFirstTarget(
            wechatAccount,
            ThemeUtils.getThemeColor(context, R.attr.colorPrimary)
        )
    }

    /**
     * Reports a click only on four known pages and returns silently for an empty page or any other
     * page. For example, "/note/index" gets seat 3, while "/find/work" gets seat 4.
     */
    private fun markEvent(btnTitleName: String) {
        val markPage = MarkCompatUtil.getMarKatPage()
        if (markPage.isEmpty()) {
            return
        }
        when (markPage) {
            "/find/worker", "/note/index",
            "/find/work", "/recruit/info/detail" -> {
                val seatValue = if (markPage == "/recruit/info/detail" ||
                    markPage == "/note/index"
                ) {
                    3
                } else {
                    4
                }
                val map = MeerkatMap()
                map.append("page", markPage)
                map.append("title", btnTitleName)
                map.append("block", "popup")
                map.append("seat", seatValue)
                map.append(
                    "user_id",
                    AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId)
                )
                // 招工详情页的事件实时上报
                if (markPage == "/recruit/info/detail") {
                    Meerkat.onEventRealtime("click_share", map)
                } else {
                    Meerkat.onEvent("click_share", map)
                }

            }
        }
    }

}
