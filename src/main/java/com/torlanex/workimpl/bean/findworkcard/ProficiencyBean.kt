package com.torlanex.workimpl.bean.findworkcard

import java.io.Serializable

/** One choice of the worker card's labels (proficiency, or the member kind): its name, id and whether it is picked. */
class ProficiencyBean(var name: String? = null, var id: Int = 0, var check: Boolean = false) : Serializable {
    /** The choice's code as the card sends it (work_level, role): its id. */
    val code: Int get() = id
}

/** The proficiency choices the backend offers. */
class ProficiencyListResult : Serializable {
    var list: List<ProficiencyBean> = emptyList()
}
