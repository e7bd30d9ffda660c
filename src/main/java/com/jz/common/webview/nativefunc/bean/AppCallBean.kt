package com.jz.common.webview.nativefunc.bean

/** The page's "appCall" message: the number to dial, whether to warn first, and the contact time to pass on. */
class AppCallBean {
    var phoneNum: String? = null
    var showModal: Boolean = false
    var lastContactTime: String? = null
}
