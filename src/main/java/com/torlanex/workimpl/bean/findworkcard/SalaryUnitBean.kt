package com.torlanex.workimpl.bean.findworkcard

import java.io.Serializable

/** A unit of the expected salary (元/天, 元/月 …) and whether it is picked. */
class SalaryUnitBean(var id: Int = 0, var unit: String? = null, var check: Boolean = false) : Serializable {
    /** How many digits the amount takes in this unit (0: none, 面议); set by the wages popup. */
    @Transient
    var maxLength: Int = 0
}

/** The salary units the backend offers. */
class SalaryUnitResult : Serializable {
    var units: MutableList<SalaryUnitBean> = mutableListOf()
}
