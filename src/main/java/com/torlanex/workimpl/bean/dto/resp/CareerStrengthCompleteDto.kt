package com.torlanex.workimpl.bean.dto.resp

import java.io.Serializable

/** The career strengths (职业实力) of a work type a worker has not filled in yet. */
class CareerStrengthCompleteDto : Serializable {

    /** One strength to fill in: its options, chosen once (selectionType 1) or several (2). */
    data class CareerStrength(
        var id: Long? = null,
        var name: String? = null,
        var selectionType: Int? = null,
        var options: List<Option?> = emptyList(),
    ) : Serializable

    /** An option of a strength; unit other than 0 asks for a figure with it. */
    data class Option(
        var id: Long? = null,
        var name: String? = null,
        var unit: Int? = null,
    ) : Serializable
}
