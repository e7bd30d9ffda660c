package com.torlanex.userimpl.utils

import android.content.Context

/** The addresses of the app's agreements, shown in the web page. */
object PrivacyAgreementUrl {
    private const val BASE = "https://h5.app.example/agreement/"

    @JvmStatic
    fun getPrivacyAgreement(context: Context?): String = BASE + "privacy"

    @JvmStatic
    fun getUserAgreement(context: Context?): String = BASE + "user-service"

    @JvmStatic
    fun getThirdPartyShareUrl(context: Context?): String = BASE + "third-party-share"
}
