package com.jz.common.interfaci.token

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/** Where the session token of the signed-in user is kept (written at login, read for requests). */
interface ITokenManager : IProvider {
    fun readToken(context: Context?): String?
    fun writeToken(context: Context?, token: String?)
    /** The token of a WeCom (enterprise WeChat) sign-in. */
    fun writeTokenOfWeCom(context: Context?, token: String?)
}
