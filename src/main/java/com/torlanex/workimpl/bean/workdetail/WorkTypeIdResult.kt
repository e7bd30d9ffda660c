package com.torlanex.workimpl.bean.workdetail

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import java.io.Serializable

/** The work types the backend finds behind a detail's search tag (its id), for the work search. */
class WorkTypeIdResult : Serializable {
    var work_types: List<WorkTypeDto>? = null
}
