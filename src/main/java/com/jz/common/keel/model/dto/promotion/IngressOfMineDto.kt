package com.jz.common.keel.model.dto.promotion

import com.google.gson.annotations.SerializedName

/** A promotion's entry on the mine page: the bubble over the work beans and the lines of the top-up flipper. */
class IngressOfMineDto {
    @SerializedName("beans_bubble_text")
    var beansBubbleText: String? = null

    @SerializedName("charge_beans_text")
    var chargeBeansText: List<String>? = null
}
