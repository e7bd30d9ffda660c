package com.jz.common.meerkat.event

/** Events of the post-a-job page. */
object PostJobMark {
    private const val PAGE = "/publish/recruit/info"

    /** A button of the page; [action] is what the page is doing (publishing or modifying). */
    @JvmStatic
    fun postJobClickButton(action: Any?, buttonName: String?, seat: Int) {
        AppMarKEventUtil.initialize().generalMarkEvent(
            "click_button",
            getPublicClickMap(PAGE, buttonName, "main", seat).append("action", action?.toString())
        )
    }
}
