package com.jz.basic.keel.bean

/**
 * One tip for the UI to show.
 * @param tipLevel how it is shown: 1 weak toast, 2 common toast, 3 dialog
 * @param tipMood the tone of the icon: 1 success, 0 plain, -1 error, -2 warning, -3 reminder
 * @param msg the text; null or blank shows nothing
 */
data class TipsPacked(
    val tipLevel: Int,
    val tipMood: Int,
    val msg: String?
)
