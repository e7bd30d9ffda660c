package com.torlanex.workimpl.bean.publishrecruit

import java.io.Serializable

/** The labels (work type properties, as JSON) to set on recruitment [pid]. */
class PublishProperty : Serializable {
    var pid: Long? = null
    var work_type_properties: String? = null
}
