package com.jz.common.captcha

import android.app.Dialog

/**
 * The picture captcha a web page shows in a dialog: the page that shows it keeps it here, with the
 * callback waiting for the outcome; the page's captcha function (`onCaptchSource`) closes it
 * through [dismissDialog] once it is cancelled or passed.
 */
object H5CaptchaDialogManager {
    /** The captcha dialog showing now, if any. */
    var dialog: Dialog? = null

    /** Told whether the captcha was passed when the dialog closes with [dismissDialog]'s notify. */
    var onResult: ((passed: Boolean) -> Unit)? = null

    /** Closes the captcha dialog; with [notify] the waiting caller is told whether it [passed]. */
    fun dismissDialog(notify: Boolean, passed: Boolean) {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
        val callback = onResult
        onResult = null
        if (notify) callback?.invoke(passed)
    }
}
