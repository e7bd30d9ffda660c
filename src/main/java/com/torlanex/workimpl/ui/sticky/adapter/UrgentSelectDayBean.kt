package com.torlanex.workimpl.ui.sticky.adapter

import java.io.Serializable

/**
 * One duration to pin a worker card for: its label, the number of days (0 until picked for the
 * open item) and whether it is checked. The open item (isOpenWrite) opens the longer-duration
 * picker and then shows the duration picked there.
 */
class UrgentSelectDayBean(
    var name: String,
    var dayValue: Int,
    var check: Boolean = false,
    var isOpenWrite: Boolean = false,
) : Serializable {
    val isAdd: Boolean get() = isOpenWrite
}
