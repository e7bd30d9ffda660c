package com.torlanex.workimpl.bean.dto.resp

import java.io.Serializable

/**
 * A work type the backend suggests to a worker whose resume competes better with it (the
 * find-work home and the work type selector offer it in a sheet; one already chosen is left out).
 */
class ResumeCompetitiveWorkTypeSuggestionDto : Serializable {
    var workTypeId: Long? = null
    var workTypeName: String? = null

    /** The page the backend answers: {"list": [...]}. */
    class ListResp : Serializable {
        var list: List<ResumeCompetitiveWorkTypeSuggestionDto?>? = null
    }
}
