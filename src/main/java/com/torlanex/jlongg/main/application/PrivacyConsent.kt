package com.torlanex.jlongg.main.application

import android.app.Activity
import android.content.Context
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.mamanger.VisitorModeManager
import com.torlanex.jlongg.R
import com.torlanex.userimpl.ui.login.v2.LoginServiceUtil

/**
 * The privacy terms at first start. Until the user agrees (VisitorModeManager's flag, the `jlongg`
 * store's `is_agree_agreement`) the main page asks with the app's agreement prompt; agreeing keeps
 * the flag and starts the SDKs that a consented start starts in the Application. Cancelling leaves
 * the app in visitor mode, and the next start asks again.
 */
object PrivacyConsent {

    @JvmStatic
    fun askIfNotAgreed(activity: Activity) {
        if (VisitorModeManager.isAgreementAgreed(activity)) return
        val content = activity.getString(R.string.appmain_privacy_consent, activity.getString(R.string.app_name))
        LoginServiceUtil.showAgreementTipsDialog(activity, content) {
            DataStoreProxy.instance().putValueSync("is_agree_agreement", true, "jlongg")
            startSdks(activity.application)
        }
    }

    /** The SDKs that wait for consent: crash capture, analytics, statistics, push, OAID, WeChat. */
    @JvmStatic
    fun startSdks(context: Context) {
        val sdks = PrivacySdkManager(context)
        sdks.initPrivacySdk()
        sdks.delayInitPrivacySdk()
    }
}
