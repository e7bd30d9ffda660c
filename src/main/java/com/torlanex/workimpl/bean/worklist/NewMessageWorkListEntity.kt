package com.torlanex.workimpl.bean.worklist

import java.io.Serializable

/**
 * The recruitments pushed to the user as new-work messages, as kept on the phone and refreshed from
 * the backend; detail_num 1 when the rows show their details.
 */
class NewMessageWorkListEntity : Serializable {
    var list: MutableList<NewWork> = mutableListOf()
    var detail_num: Int = 0

    /** A pushed recruitment, with whether it is still unread and when it was pushed. */
    class NewWork : WorkListEntity() {
        var unReadTip: Boolean = false
        var pullTime: Long = 0
    }
}
