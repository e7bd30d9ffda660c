/*
 * Shows a centred, non-cancellable dialog with a QR code for a job-seeking group. Its title names
 * the city from the GPS location, falling back to a nationwide name. Tapping save renders the QR
 * area into a bitmap and stores it through PhotoUtils. On success, it shows a toast, then a
 * compliance alert whose confirm action opens WeChat. A click event is logged first, but only when
 * the current tracking page is one of four known paths.
 */
package com.torlanex.workimpl.ui.popup

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.Html
import android.view.LayoutInflater

import com.jz.basic.tools.BitmapUtils
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.ExternalAppUtils
import com.jz.basic.tools.HtmlTextUtils
import com.jz.basic.tools.PhotoUtils
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.scaffold.activity
import com.jz.scaffold.R
import com.jz.scaffold.popup.dialog.CenterDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.databinding.WorkDialogWechatGroupInfoBinding

/**
 * 二维码微信群弹框
 */
class WechatGroupInfoDialog(context: Context) :
    CenterDialog(context, R.style.ScaffoldDialogCenterWithBackground) {

    private var mViewBinding = WorkDialogWechatGroupInfoBinding.inflate(LayoutInflater.from(context))

    var markEventCurrentPage: String? = null

    init {
        setContentView(mViewBinding.root)
        applyUiAttrs()
    }

    /**
     * Makes the window as wide as the screen minus 40dp, for example 1080px minus 120px at density
     * 3, giving 960px. A missing window leaves the size unchanged.
     */
    override fun adjustWindowSize() {
        val dialog = this
        val window = dialog.window ?: return
        val attr = window.attributes
        val sw = DisplayUtils.getScreenWidth(context)
        attr.width = sw - DisplayUtils.dp2px(context, 40)
        window.attributes = attr
    }

    override fun applyUiAttrs() {
        super.applyUiAttrs()

        // Back and outside touches are both ignored, so only ivClose dismisses the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val locationInfo = CommonLocationInfoUtil.getLocationInfoFromGps()
        val city = locationInfo.cityName ?: ""
        mViewBinding.tvGroupTitle.text = if (city.isNotEmpty()) "海量招工-${city}招工找活群" else "海量招工-全国招工找活群"

        // Builds one HTML string from segments that alternate between #666666 and #333333, the
        // latter through the overload taking true.
        var bottomText = HtmlTextUtils.getHtml("#666666", "请保存图片，用")
        bottomText += HtmlTextUtils.getHtml(true, "#333333", "微信扫一扫")
        bottomText += HtmlTextUtils.getHtml("#666666", "选择并")
        bottomText += HtmlTextUtils.getHtml(true, "#333333", "识别相册")
        bottomText += HtmlTextUtils.getHtml("#666666", "中的")
        bottomText += HtmlTextUtils.getHtml(true, "#333333", "二维码图片")
        bottomText += HtmlTextUtils.getHtml("#666666", "，添加客服进群。")
        // From API 24 the flagged fromHtml overload is used; older systems only have the
        // single-argument form.
        mViewBinding.tvBottomText.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(bottomText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(bottomText)
        }

        mViewBinding.ivClose.setOnClickListener { v ->
            dismiss()
        }

        // If the view has no host Activity, the click does nothing.
        mViewBinding.flSaveQrCode.setOnClickListener { v ->
            v.activity?.let { savePhoto(it) }
        }

    }

    private fun savePhoto(activity: Activity) {
        markEvent("保存图片")
        // Captures the llQrCode view as it is currently drawn, so the saved image matches what the
        // user sees.
        val bitmap: Bitmap = BitmapUtils.viewConversionBitmap(mViewBinding.llQrCode)
        PhotoUtils.savePhoto(activity, bitmap) { isSuccess: Boolean ->
            if (isSuccess) {
                JgjCommonToast.instance()
                    .showLongToast(context, "保存成功，请用微信扫一扫添加进群", 1)
                ComplianceAlertConfig.showIfNeeded(context, ComplianceAlertConfig.Scene.CHAT_WECHAT, null,
                    {
                        // openWechatApp returning false is treated as WeChat not being installed.
                        if (!ExternalAppUtils.openWechatApp(context)) {
                            JgjCommonToast.instance().showShortToast(context, "检查到您手机没有安装微信，请安装后使用该功能", -1)
                        }
                    },
                    null)
            } else {
                JgjCommonToast.instance().showLongToast(context, "保存失败!", -2)
            }
        }
    }

    /**
     * Logs the click only on the four listed pages. "/recruit/info/detail" and "/note/index" use
     * event key 4, while the two "/find" pages use 5; an empty or unlisted page returns early.
     */
    private fun markEvent(buttonName: String) {
        val page = MarkCompatUtil.getMarKatPage()
        if (page.isEmpty()) return
        if (page != "/find/work" &&
            page != "/find/worker" &&
            page != "/note/index" &&
            page != "/recruit/info/detail"
        ) return
        val eventKey = if (page == "/recruit/info/detail" || page == "/note/index") {
            4
        } else {
            5
        }
        AppMarKEventUtil.initialize().clickButton(page, 0, buttonName, "popup", eventKey)
    }
}
