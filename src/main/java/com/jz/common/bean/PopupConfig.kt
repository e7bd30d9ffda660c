package com.jz.common.bean

/** The backend's switch for one popup: whether to show it and its extra settings (a JSON string). */
class PopupConfig {
    var show: Boolean = false
    var extra: String? = null
}
