/*
 * Builds the preset fields added to each tracked event and keeps a small JSON set of user fields.
 * One lazily created instance is shared by callers. applyPresetProperties fills a fresh object
 * with app, device, network and send-time values, then merges it with the caller's properties
 * through AopUtils.mergeJSONObjectCheckRepeat. The init methods store the uuid, user id and user
 * name in fields and, when not null, in userProperties, which saveUserProperties then combines
 * with a caller's object.
 */
package com.daltato.pointer.function.system

import com.daltato.pointer.utils.AopUtils
import com.daltato.pointer.utils.NetworkUtils
import com.daltato.pointer.utils.PointerDataUtils
import org.json.JSONObject

class PointerPreseter {

    private var uuid: String? = ""
    private var userId: String? = ""
    private var userName: String? = ""
    private val userProperties = JSONObject()

    companion object {
        // Created on first access under a lock, so all callers share one instance and with it one
        // userProperties object.
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PointerPreseter()
        }
    }

    fun applyPresetProperties(properties: JSONObject) {
        applyEventPresetProperties(properties)
    }

    /**
     * An exception while collecting stops filling the remaining keys, but whatever was already put
     * is still merged, so one failing lookup can leave later fields such as send_time absent.
     */
    private fun applyEventPresetProperties(properties: JSONObject) {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("platform_type", "Android")
            eventProperties.put("app_name", PointerDataUtils.getAppName())
            eventProperties.put("app_version", PointerDataUtils.getAppVersion())
            // 设备
            eventProperties.put("brand", PointerDataUtils.brand)
            eventProperties.put("model", PointerDataUtils.model)
            eventProperties.put("os", "Android")
            eventProperties.put("os_version", PointerDataUtils.osVersion)
            eventProperties.put("carrier", PointerDataUtils.getCarrier())
            eventProperties.put("app_channel", "")
            eventProperties.put("ip", NetworkUtils.getIPAddress())
            eventProperties.put(
                "screen_resolution",
                PointerDataUtils.getScreenResolution()
            )
            eventProperties.put("network_type", NetworkUtils.getNetworkType().value)
            // 发送时间（秒）
            eventProperties.put("send_time", System.currentTimeMillis() / 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AopUtils.mergeJSONObjectCheckRepeat(eventProperties, properties)
    }

    @Deprecated("用户属性加到事件里去时，走静态公共属性逻辑")
    private fun applyUserPresetProperties(properties: JSONObject) {
        AopUtils.mergeJSONObjectCheckRepeat(userProperties, properties)
    }

    @Deprecated("用户属性加到事件里去时，走静态公共属性逻辑")
    fun saveUserProperties(properties: JSONObject) {
        // The argument order is the reverse of applyUserPresetProperties: the caller's object goes
        // first and userProperties second.
        AopUtils.mergeJSONObjectCheckRepeat(properties, userProperties)
    }

    fun initUserName(userName: String?) {
        this.userName = userName
        // A null value clears the field but leaves any earlier user_name in userProperties in
        // place; initUuid and initUserID behave the same way.
        if (userName != null) {
            try {
                userProperties.put("user_name", userName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun initUuid(uuid: String?) {
        this.uuid = uuid
        if (uuid != null) {
            try {
                userProperties.put("uuid", uuid)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun initUserID(userId: String?) {
        this.userId = userId
        if (userId != null) {
            try {
                userProperties.put("user_id", userId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
