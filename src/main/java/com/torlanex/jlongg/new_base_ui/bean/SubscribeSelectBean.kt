package com.torlanex.jlongg.new_base_ui.bean

/**
 * One option of the subscription list's filters: a subscribed city ([code]) or work type
 * ([workTypeId]); all of them are selected until the user picks fewer.
 */
class SubscribeSelectBean(var name: String?, var code: String, var workTypeId: Long? = null) {
    var isSelect: Boolean = true

    fun copy(): SubscribeSelectBean = SubscribeSelectBean(name, code, workTypeId).also { it.isSelect = isSelect }
}
