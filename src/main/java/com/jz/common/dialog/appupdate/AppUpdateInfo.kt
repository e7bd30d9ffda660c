package com.jz.common.dialog.appupdate

/** An update the backend offers, and how its dialog looks. */
class AppUpdateInfo {
    /** Whether the user must update to go on (no close button). */
    var forceUpdate: Boolean = false

    /** Whether the user asked for the check (the dialog is then not queued with the others). */
    var manualUpdate: Boolean = false

    var updateContent: String? = null
    var updateVersion: String? = null
    var downloadUrl: String? = null

    /** A package already downloaded, installed instead of downloading again. */
    var installPath: String? = null

    var viewBgResId: Int = 0
    var bottomNoticeText: String? = null
    var bottomNoticeTextColorResId: Int = 0
}
