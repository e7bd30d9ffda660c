package com.jz.common.keel.model.dto

import java.io.Serializable

/** A list answer's data: {"list": [...]} (workrepo: written for its callers in the work module). */
open class ListPack<T> : Serializable {
    var list: MutableList<T>? = null
}
