package com.torlanex.userimpl.bean

import androidx.annotation.DrawableRes

/**
 * One row of the recommendation and privacy settings: its switch ([openState] 1 on) is stored
 * under [spKey] and sent to the backend under [setKey]; [sortTitle] starts a section when not
 * empty. A row without a switch ([showSwitchView] false) opens its own page ([itemType]).
 */
data class ShieldFilterSettingItemBean(
    @DrawableRes
    val icon: Int,
    val title: String,
    val bottomTipInfo: String,
    var openState: Int,
    val spKey: String,
    val switchSubTitle: String,
    val setKey: String,
    val sortTitle: String = "",
    val showSwitchView: Boolean = true,
    val itemType: Int = 0,
) {
    /** The row's explanation. */
    val content: String get() = bottomTipInfo
}
