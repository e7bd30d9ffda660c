package com.torlanex.workimpl.bean.publishrecruit

import java.io.Serializable

/** A plain status answer (1 done). */
class StatusBean : Serializable {
    var status: Int? = null
}
