package com.torlanex.workimpl.ui.findworker.view.published

import android.view.View
import android.widget.TextView

/** Shows why a recruitment did not pass review ("未通过原因：…"); hidden without a reason. */
fun TextView.setUnPassText(reason: String?) {
    visibility = if (reason.isNullOrBlank()) View.GONE else View.VISIBLE
    text = if (reason.isNullOrBlank()) "" else "未通过原因：$reason"
}
