package com.jz.common.bean

/**
 * A tool card on the recruitment detail page (system config "job trick", JSON): its texts, icons
 * and where a tap leads (an app route, a mini program or a web page).
 */
class JobTrickBean {
    var identify: String? = null
    var name: String? = null
    var sub_name: String? = null
    /** true: button_2 is shown instead of button. */
    var status: Boolean = false
    var button: String? = null
    var button_2: String? = null
    var icons: Icons? = null
    var jump_config: JumpConfig? = null

    class Icons {
        /** The full-width picture. */
        var feature: String? = null
        /** The half-width picture. */
        var short: String? = null
    }

    class JumpConfig {
        var android_url: String? = null
        var android_appid: String? = null
        var android_path: String? = null
        var h5_url: String? = null
    }

    /** The card's id in the config (reported with its show event). */
    var id: Long = 0

    /** 2: the card is for task (part-time) recruitments only. */
    var employmentType: Int? = null

    /** 1: a tap opens the copy-and-open-WeChat dialog instead of the card's target. */
    @get:JvmName("popupValue")
    var is_popup: Int = 0
    fun is_popup() = is_popup
}
