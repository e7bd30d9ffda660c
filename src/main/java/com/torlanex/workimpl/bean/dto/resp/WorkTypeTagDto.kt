package com.torlanex.workimpl.bean.dto.resp

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A label group of a work type (type 14: the licences), with its values. */
class WorkTypeTagDto(
    var type: Int? = null,
    var name: String? = null,
    /** Written as `list`, the name the form's label bean (WorkLabelsBean) reads its options under. */
    @SerializedName(value = "list", alternate = ["value"]) var value: List<WorkTypeTagValueDto?>? = null,
) : Serializable {
    /** The group's id and whether a form marked it chosen (the publishing forms read them). */
    var id: Long? = null
    var isSelected: Boolean? = null
    val tagName: String? get() = name
}

/** One value of a label group. */
class WorkTypeTagValueDto(var id: Long? = null, var name: String? = null) : Serializable
