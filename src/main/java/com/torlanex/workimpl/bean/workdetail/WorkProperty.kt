package com.torlanex.workimpl.bean.workdetail

import java.io.Serializable

/**
 * A property tag of a recruitment or a worker card (a work type, a label, a requirement). type
 * tells its kind (7 a requirement shown apart, negative values are tags made here); propertyName
 * and propertyType are the same tag as the divert page's list sends it.
 */
class WorkProperty(
    var name: String = "",
    var type: Int = 0,
    var propertyName: String? = null,
    var propertyType: Int = 0,
) : Serializable {
    var id: Int = 0
    /** A worker card's work type id. */
    var code: Int = 0
    var level: Int = 0
    var note: String = ""
    /** The salary's unit (a type-3 tag). */
    var unit: String? = null
    /** The tag's wording, as the old chat's recommendation reads it. */
    val label: String get() = name
}
