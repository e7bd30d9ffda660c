package com.torlanex.jlongg.main.service

import android.app.Activity
import android.content.Context
import com.jz.common.dialog.appupdate.AppUpdateHelper
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.LogConfig
import com.jz.scaffold.extension.ignore
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.torlanex.userimpl.service.IUserWebViewService
import com.torlanex.userimpl.utils.PrivacyAgreementUrl
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The settings page's web pages and the update check, as the app serves them: the pages open in
 * the app's web page; the update check asks the backend for a newer version and shows the update
 * dialog for it, or says the app is up to date.
 */
class UserWebViewService : IUserWebViewService {

    override fun init(context: Context?) {}

    override fun openContactUsWebView() = CommonH5NavigationUtil.jumpToWebView(CommonH5NavigationUtil.H5_HOST + "user/contact-us")

    override fun checkAppVersion(activity: Activity) {
        CommonRepository.getAppVersion(LogConfig.getInstance().appVersionCode?.toIntOrNull() ?: 0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ root ->
                if (activity.isFinishing) return@subscribe
                val offer = root.data
                when {
                    !root.success() -> JgjCommonToast.instance().showShortToast(activity, root.msg ?: "检查更新失败", -2)
                    offer == null -> JgjCommonToast.instance().showShortToast(activity, "已是最新版本", 0)
                    else -> AppUpdateHelper.getUpdateAppNoticeDialog(activity, offer.toUpdateInfo(manual = true)).show()
                }
            }, { JgjCommonToast.instance().showShortToast(activity, "检查更新失败", -2) })
            .ignore()
    }

    override fun openUserAgreementWebView() = CommonH5NavigationUtil.jumpToWebView(PrivacyAgreementUrl.getUserAgreement(null))

    override fun openPrivacyAgreementWebView() = CommonH5NavigationUtil.jumpToWebView(PrivacyAgreementUrl.getPrivacyAgreement(null))
}
