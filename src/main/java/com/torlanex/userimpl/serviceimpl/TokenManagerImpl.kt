package com.torlanex.userimpl.serviceimpl

import android.content.Context
import com.jz.common.AppGlobal
import com.jz.common.interfaci.token.ITokenManager
import com.jz.scaffold.keel.service.ServiceHelper

/**
 * The user part's ITokenManager: the session token of the signed-in user, kept in the app's
 * "jlongg" store as it was written (LoginServiceImpl writes the login answer's token). Every
 * request sends it in its "token" header ([sessionHeaders], NetConfig's global dynamic headers,
 * which GlobalInterceptor / SystemParamsFillToHeaderInterceptor put on the request).
 */
class TokenManagerImpl : ITokenManager {

    companion object {
        private const val STORE = "jlongg"
        private const val KEY_TOKEN = "TOKEN"
        private const val KEY_TOKEN_OF_WECOM = "TOKEN_OF_WECOM"
        const val HEADER_TOKEN = "token"

        /** The "token" header of the signed-in user, or null when no token is kept. */
        @JvmStatic
        fun sessionHeaders(): Map<String, String>? {
            val context = AppGlobal.instance?.application ?: return null
            val token = ServiceHelper.getServiceProvider(ITokenManager::class.java)?.readToken(context)
            return if (token.isNullOrEmpty()) null else mapOf(HEADER_TOKEN to token)
        }
    }

    override fun init(context: Context?) {
    }

    override fun readToken(context: Context?): String? =
        context?.getSharedPreferences(STORE, Context.MODE_PRIVATE)?.getString(KEY_TOKEN, null)

    override fun writeToken(context: Context?, token: String?) {
        context?.getSharedPreferences(STORE, Context.MODE_PRIVATE)?.edit()?.putString(KEY_TOKEN, token)?.apply()
    }

    override fun writeTokenOfWeCom(context: Context?, token: String?) {
        context?.getSharedPreferences(STORE, Context.MODE_PRIVATE)?.edit()?.putString(KEY_TOKEN_OF_WECOM, token)?.apply()
    }
}
