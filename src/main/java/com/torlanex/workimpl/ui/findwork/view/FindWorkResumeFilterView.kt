package com.torlanex.workimpl.ui.findwork.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.jz.common.mamanger.UserManager

/**
 * The line over a find-work list telling that it follows the user's resume (signed in) or is the
 * general list (visitors); the page sets it again after each refresh.
 */
class FindWorkResumeFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        setWorkResumeText()
    }

    fun setWorkResumeText() {
        text = if (UserManager.isLogin()) "按我的求职意向推荐" else "登录后按求职意向推荐"
    }
}
