/*
 * Holds the names of the H5 JS functions as compile-time string constants, grouped in one object
 * so that callers share a single spelling. Matching is on the exact string, so changing a value
 * renames that function for every caller.
 */
package com.jz.common.webview.jsfunc

/**
 * H5 JS函数常量
 */
object JsFuncConstants {


    /**
     * 打开APP录音
     */
    const val OPEN_APP_RECORDING = "openAppRecording"


    /**
     * 跳转到im群聊界面
     */
    const val GOTO_GROUP_MESSAGE = "goToGroupMessage"

    /**
     * 查询当前页面名称
     */
    const val QUERY_PAGE_NAME = "queryPageName"

    const val SEND_SAW_RESUME_RED = "sendSawResumeRed"

    /**
     * 网络状态
     */
    const val NETWORK_STATE = "networkState"

    /**
     * 本地登录返回结果
     */
    const val SIGN_RESULT = "signResult"

    /**
     * 刷新
     */
    const val REFRESH = "refresh"

    const val WEB_LINK = "webLink"

    /**
     * 查询登录信息
     */
    const val LOGIN_INFO = "loginInfo"



    /**
     * 暂停播放音乐
     */
    const val PAUSE_MUSIC = "pauseMusic"

    /**
     * 支付成功回调通知H5
     */
    const val PAY_SUCCESS_NOTICE_H5 = "paySuccessNoticeH5"

    /**
     * 加载Url
     */
    const val LOAD_URL = "loadUrl"

    /**
     * 更新网络请求头
     */
    const val UPDATE_HTTP_HEADER = "updateHttpHeader"

    /**
     * 允许左滑返回
     */
    const val SWIPE_LEFT_BACK = "swipeLeftBack"

    /**
     * 安卓返回
     */
    const val ANDROID_BACK = "androidBack"

    /**
     * WebView页面展示
     */
    const val WEBVIEW_PAGE_SHOW = "webViewPageShow"

    /**
     * WebView重启
     */
    const val WEBVIEW_RESTART = "webViewRestart"
}
