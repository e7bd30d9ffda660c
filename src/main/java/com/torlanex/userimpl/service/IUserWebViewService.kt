package com.torlanex.userimpl.service

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/** The settings page's web pages and the update check, served by the app that holds the user part. */
interface IUserWebViewService : IProvider {
    fun openContactUsWebView()
    fun checkAppVersion(activity: Activity)
    fun openUserAgreementWebView()
    fun openPrivacyAgreementWebView()
}
