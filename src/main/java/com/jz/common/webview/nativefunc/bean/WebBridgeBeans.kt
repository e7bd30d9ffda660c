package com.jz.common.webview.nativefunc.bean

/** The work detail page's answer to the web page that opened it. */
class WorkDetailCallBackBean(var code: Int, var msg: String?) {
    var result: CallBackResult? = null

    class CallBackResult(var pid: String?, var isContact: Int, var isFull: Int)
}

/** A web page's picture request: 2 album, 3 watermark camera, 4 camera permission, else camera. */
class TakePicturesBean {
    var type: Int = 0
    /** 0: one picture; else up to [maxNum]. */
    var multiple: Int = 0
    var maxNum: Int = 1

    /** The uploaded pictures' addresses. */
    class TakePicturesResultBean {
        var imgs: List<String>? = null
    }
}
