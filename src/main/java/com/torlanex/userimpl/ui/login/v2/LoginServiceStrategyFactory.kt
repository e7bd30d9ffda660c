package com.torlanex.userimpl.ui.login.v2

/** Makes the login service for a login type (see [ILoginServiceStrategy.loginServiceType]). */
object LoginServiceStrategyFactory {

    @JvmStatic
    fun createLoginService(type: Int): ILoginServiceStrategy = when (type) {
        2 -> OneKeyLoginService()
        3 -> WXLoginService()
        else -> PhoneLoginService()
    }
}
