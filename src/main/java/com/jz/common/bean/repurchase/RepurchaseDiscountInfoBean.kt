package com.jz.common.bean.repurchase

import com.google.gson.annotations.SerializedName

/** Carried by CommonDataBusManager's data bus; its fields come with the callers that read them. */
class RepurchaseDiscountInfoBean {
    /** The discount (e.g. "8.5"), empty when there is none. */
    var discount: String? = null

    /** The price after the discount. */
    @SerializedName("discount_price")
    var discountPrice: Int? = null

    /** The offer's purchase: its token goes with the bean purchase it discounts. */
    var repurchaseInfo: RepurchaseInfo? = null

    class RepurchaseInfo {
        var token: String? = null
    }

    companion object {
        /** Whether the backend offers a repurchase discount at all. */
        @JvmStatic
        fun isExistRepurchaseDiscount(info: RepurchaseDiscountInfoBean?): Boolean = !info?.discount.isNullOrEmpty()
    }
}
