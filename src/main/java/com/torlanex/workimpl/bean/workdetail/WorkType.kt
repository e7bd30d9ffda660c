package com.torlanex.workimpl.bean.workdetail

import java.io.Serializable

/** A work type a recruitment names (its id and name). */
class WorkType(var id: Long = 0, var name: String = "") : Serializable
