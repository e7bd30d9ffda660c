package com.torlanex.workimpl.util.worklist

import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.common.mamanger.UserManager
import com.torlanex.workimpl.bean.worklist.NewMessageWorkListEntity

/** The user's new-work messages as kept on the phone (data store key `new_work_message_key` + user id, JSON). */
object NewWorkMessageUtil {
    private const val KEY = "new_work_message_key"

    @JvmStatic
    fun getWorkMessageDetailData(): NewMessageWorkListEntity? {
        val json = DataStoreProxy.instance().getValue<String?>(KEY + UserManager.getUserId(), null)
        if (json.isNullOrEmpty()) return null
        return try {
            JsonProxy.instance().fromJson(json, NewMessageWorkListEntity::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
