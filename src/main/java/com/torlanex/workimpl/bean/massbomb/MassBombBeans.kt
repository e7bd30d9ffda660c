package com.torlanex.workimpl.bean.massbomb

import java.io.Serializable

/**
 * 群发炸弹的用户配置: the greeting template (its "%s" takes the recruitment's work types), the
 * WeChat id offered, the people-count packages and the age ranges to pick from.
 */
class MassBombUserConfigBean : Serializable {
    var communication_template: String = ""
    var exchange_wx: String = ""
    var num_to_beans: MutableList<NumToBean> = mutableListOf()
    var age_enums: MutableList<AgeEnum> = mutableListOf()

    /** An age range ([enum] is sent in "ages"), picked or not. */
    class AgeEnum(var enum: Int = 0, var name: String? = null, var isSelect: Boolean = false) : Serializable
}

/**
 * A people-count package: [num] workers invited for [beans] (cents), its name, the uses of the
 * annual package and of the normal equity it may take instead; [isSelect] on the page.
 */
class NumToBean(
    var num: Int? = null,
    var beans: Int? = null,
    var isSelect: Boolean = false,
    var packageShowName: String? = null,
    var annualConsumeNum: Int? = null,
    var normalEquityRestNum: Int? = null,
) : Serializable {
    /** From a package on sale, whose price is the backend's figure in cents as text. */
    constructor(num: Int?, price: String?, isSelect: Boolean, packageShowName: String?, annualConsumeNum: Int?, normalEquityRestNum: Int?) :
        this(num, price?.toBigDecimalOrNull()?.toInt(), isSelect, packageShowName, annualConsumeNum, normalEquityRestNum)
}

/** What a paid mass message asks for, sent with its order (the order's custom parameter, as JSON). */
class MassBombRequest(
    val pid: Int,
    val bomb_num: Int,
    val invite_mode: IntArray,
    val exchange_wx: String?,
    val communication_template: String?,
    val ages: IntArray,
    val sex: Int,
) : Serializable

/** An order's payment state (pay_status 1 paid). */
class PaymentCheckOrderBean(var pay_status: Int = 0) : Serializable
