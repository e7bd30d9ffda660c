package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** Which system pop-ups to show (service/system/popup/status), by window. */
data class SystemPopupStatusBean(
    @SerializedName("status_infos")
    val statusInfos: StatusInfos? = null,
) {
    data class StatusInfos(
        /** The large-recharge (jumbo package) pop-up. */
        @SerializedName("jumbo_package")
        val jumboPackage: PopupStatus? = null,
    )

    data class PopupStatus(
        @SerializedName("show")
        val show: Boolean = false,
    )
}
