package com.torlanex.jlongg.mvvm.login.utils

import com.jz.common.meerkat.event.AppMarKEventUtil

/** The older login pages' helpers. */
object LoginUtil {
    /**
     * Reports a login tap on [page]: [type] 2 phone login, 3 binding WeChat to a phone; [isNew] for an
     * account this login made, [result] whether it went through, [title] the button's words.
     */
    @JvmStatic
    fun markEvent(page: String?, type: Int, isNew: Boolean, result: Boolean, title: String?) {
        AppMarKEventUtil.initialize().clickLogin(page, type, isNew, result, 0L, title)
    }
}
