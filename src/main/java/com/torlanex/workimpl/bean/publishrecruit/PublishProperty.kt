package com.torlanex.workimpl.bean.publishrecruit

import java.io.Serializable

/** The labels (each work type's properties) to set on recruitment [pid]. */
class PublishProperty : Serializable {
    /** The recruitment's id, as the publish pages hold it (Int or Long). */
    var pid: Number? = null
    var work_type_properties: List<WorkTypeProperties> = emptyList()
}
