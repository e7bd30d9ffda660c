package com.torlanex.workimpl.bean.workdetail

import java.io.Serializable

/**
 * One entry of a recruitment's work_type_properties as the publishing pages read it back: the
 * level-2 work type, the level-3 ones chosen under it and the chosen label options (type 14 the
 * skill certificates).
 */
class WorkTypeProperty(
    var work_type_id: Int = 0,
    var tag_ids: List<Int>? = null,
    var properties: List<Property>? = null,
) : Serializable {
    class Property(var type_id: Long = 0, var property_ids: List<Int>? = null, var note: String? = null) : Serializable
}
