package com.jz.common.keel.model.dto.promotion

import com.google.gson.annotations.SerializedName

/** One top-up promotion (充值促销活动): its id and where the app shows it. */
class PromotionDto {
    /** 8: the lucky wheel (a lottery). */
    @SerializedName("activity_id")
    var activityId: Int = 0

    @SerializedName("ingress_cfg")
    var ingressCfg: IngressCfg? = null

    class IngressCfg {
        /** The mine page's entry. */
        @SerializedName("ingress_of_mine")
        var ingressOfMine: IngressOfMineDto? = null

        /** The extra line of the "not enough beans" popup. */
        @SerializedName("beans_insufficient_popup_text")
        var beansInsufficientPopupText: String? = null
    }
}
