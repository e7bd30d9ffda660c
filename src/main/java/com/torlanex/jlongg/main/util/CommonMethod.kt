package com.torlanex.jlongg.main.util

import android.content.Context
import com.jz.basic.toast.JgjAbstractToast
import com.jz.scaffold.popup.toast.JgjCommonToast

/** The old app's notices: a tip in the middle of the screen, as a success or an error. */
object CommonMethod {

    @JvmStatic
    fun makeNoticeShort(context: Context?, text: CharSequence?, isSuccess: Boolean) =
        JgjCommonToast.instance().showShortToast(context, text, mood(isSuccess))

    @JvmStatic
    fun makeNoticeLong(context: Context?, text: CharSequence?, isSuccess: Boolean) =
        JgjCommonToast.instance().showLongToast(context, text, mood(isSuccess))

    private fun mood(isSuccess: Boolean) = if (isSuccess) JgjAbstractToast.MOOD_SUCCESS else JgjAbstractToast.MOOD_ERROR
}
