/*
 * Returns a per-install device id. It checks the memory cache first, then the value stored under
 * common_device_id, and otherwise uses the OAID or, if that is empty, a random UUID. A new id is
 * stored synchronously and then cached.
 */
package com.jz.common.mamanger

import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.utils.oaid.OAIDHelper
import java.util.UUID
import kotlin.jvm.JvmStatic

object DeviceIdManager {
    @Volatile
    private var cachedDeviceId: String? = null

    @JvmStatic
    @Synchronized
    fun getDeviceId(): String {
        cachedDeviceId?.let { return it }

        val storedDeviceId = DataStoreProxy.instance().getValue("common_device_id", "")
        if (!storedDeviceId.isNullOrEmpty()) {
            cachedDeviceId = storedDeviceId
            return storedDeviceId
        }

        // 优先使用 OAID，取不到时生成随机 UUID
        val oaid = OAIDHelper.get().getOAID()
        val deviceId = if (!oaid.isNullOrEmpty()) oaid else UUID.randomUUID().toString()
        DataStoreProxy.instance().putValueSync("common_device_id", deviceId)
        cachedDeviceId = deviceId
        return deviceId
    }
}
