package com.jz.common.dialog.buydialog

import com.google.gson.annotations.SerializedName

/**
 * A bean package on sale (service/payment/charge-package): its beans, price (and the price before
 * a discount), label, validity in minutes, and whether it is the recommended pick.
 */
class WorkPackageListBean {
    var id: Long = 0
    var package_num: Int = 0
    var price: String? = null
    var price_origin: String? = null
    /** The discount rate as shown, e.g. "8.5". */
    var discount: String? = null
    /** 2, 3: a discount; 5, 6: a repurchase offer. */
    var discount_type: Int = 0
    var label: String? = null
    var package_num_validity: Int = 0
    var group_id: String? = null
    @SerializedName("is_rec")
    private var rec: Int = 0

    fun is_rec(): Int = rec

    fun set_rec(rec: Int) {
        this.rec = rec
    }

    companion object {
        /** The package is sold below its original price. */
        @JvmStatic
        fun isExistDiscountPrice(bean: WorkPackageListBean?): Boolean {
            val origin = bean?.price_origin?.toBigDecimalOrNull() ?: return false
            val price = bean.price?.toBigDecimalOrNull() ?: return false
            return origin > price
        }
    }
}
