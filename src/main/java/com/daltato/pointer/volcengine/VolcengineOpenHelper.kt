/*
 * Starts the AppLog SDK from a PointInitEntity and bridges its callbacks into this app. inInit
 * runs initSdk, which builds an InitConfig, registers a deep-link listener and an event filter,
 * calls AppLog.init and then copies header fields to SLSLogHelper. The deep-link receiver and uuid
 * come from the init entity, while login, logout and the header sync act only once AppLog reports
 * it has started. Companion fields are shared by every instance of this class.
 */
package com.daltato.pointer.volcengine

import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.bytedance.applog.alink.IALinkListener
import com.bytedance.applog.event.EventBasicData
import com.bytedance.applog.event.EventPolicy
import com.bytedance.applog.event.IEventHandler
import com.bytedance.applog.picker.Picker
import com.daltato.net.utils.NetLogUtils
import com.daltato.pointer.entity.PointInitEntity
import com.daltato.pointer.master.IPointStarter
import com.daltato.pointer.sls.SLSLogHelper
import com.daltato.pointer.utils.StringUtil
import com.daltato.pointer.volcengine.deeplink.IDeepALink
import com.daltato.pointer.volcengine.deeplink.entity.ALinkEntity
import com.daltato.pointer.volcengine.deeplink.entity.AttributionEntity
import com.daltato.utils.log.LogUtil
import com.daltato.utils.system.AppRuntimeUtils
import org.json.JSONObject

class VolcengineOpenHelper : IPointStarter {

    companion object {

        /**
         * 默认上报域名，未配置 pointUploadUrl 时使用
         */
        private const val NORMAL_URL: String = "https://analytics.example"

        /**
         * Set from the init entity's uuid on each initSdk pass that gets past the guard; null
         * until then.
         */
        private var resume_uuid: String? = null

        fun getUuid() = resume_uuid

        /**
         * 被拦截、不上报的系统事件
         */
        private val rejectSystemEvents: List<String> = listOf(
            "tt_fetch_did_error"
        )
        private var collectEnable = true
    }

    /**
     * Also acts as the guard in initSdk: once it holds a non-null link, later init calls return at
     * once. The listener callbacks read it when they fire, so they reach whatever receiver is
     * current at that moment.
     */
    private var deepLinkImpl: IDeepALink? = null

    /**
     * 原生和 Wap 双向调用权限的域名名单
     */
    private val h5Url: MutableList<String> = ArrayList()

    init {
        // A single wildcard entry, later passed to the config as the H5 bridge allowlist.
        h5Url.add("*.*.*")
    }

    /**
     * Order matters: every config setter and listener is applied before AppLog.init, and the SLS
     * sync comes last because it returns early unless AppLog has started.
     */
    private fun initSdk(initEntity: PointInitEntity) {
        if (deepLinkImpl != null) {
            return
        }

        resume_uuid = initEntity.uuid
        // A null channel becomes "dev".
        val config = InitConfig(
            initEntity.appId,
            initEntity.channel ?: "dev"
        )
        config.setAppName(initEntity.appName)
        //字节云全埋点
        config.setAutoTrackEnabled(true)
        config.setAutoTrackEventType(6)
        config.setAutoTrackFragmentEnabled(false)//Fragment 不采集
        config.setLogEnable(LogUtil.isOpenLog())
        // Forwards SDK log lines only while LogUtil.isOpenLog() is true at the moment of logging,
        // adding the throwable's message when one is given.
        config.setLogger { s, throwable ->
            if (LogUtil.isOpenLog()) {
                NetLogUtils.printPointerLog("message: " + s + " - throwable: " + throwable?.message)
            }
        }
        config.setAbEnable(false)
        config.setTrackCrashType(1)

        config.setPicker(Picker(initEntity.application, config))

        if (AppRuntimeUtils.isDebug()) {
            LogUtil.e("Pointer", "pointUploadUrl=" + initEntity.pointUploadUrl)
        }

        config.setUriConfig(
            UriConfig.createByDomain(
                initEntity.pointUploadUrl ?: NORMAL_URL,
                null
            )
        ) //主域名
        config.setH5BridgeEnable(true)
        config.setH5CollectEnable(true)
        config!!.setH5BridgeAllowlist(h5Url)

        // 隐私合规：关闭设备标识采集
        config.setGaidEnabled(false)
        // Only Android ID follows the entity, with null meaning on; the other identifier setters
        // in this block pass false regardless of the entity.
        config.setAndroidIdEnabled(initEntity.androidIdEnable ?: true) //默认开启
        config.setImeiEnable(false)
        config.setMacEnable(false)
        config.setIccIdEnabled(false)
        config.setSerialNumberEnable(false)
        config.setOperatorInfoEnabled(false)

        config.autoStart()
        AppLog.setEncryptAndCompress(false)
        deepLinkImpl = initEntity.link
        AppLog.setALinkListener(object : IALinkListener {
            override fun onALinkData(routingInfo: JSONObject?, exception: Exception?) {
                // A null routingInfo, or one with no keys, reaches the receiver as a null entity;
                // the exception argument is not used.
                val map = if (null != routingInfo) jsonObjectToMap(routingInfo) else null
                deepLinkImpl?.getALinkData(makeALink(map))
            }


            override fun onAttributionData(routingInfo: JSONObject?, exception: Exception?) {
                val map = if (null != routingInfo) jsonObjectToMap(routingInfo) else null
                deepLinkImpl?.getAttributionData(makeAttribution(map))

            }

            override fun onAttributionFailedCallback(exception: Exception?) {

            }


        })
        AppLog.setClipboardEnabled(true)
        // Each event reaching this handler is checked by name: names in rejectSystemEvents are
        // denied and all others accepted.
        AppLog.setEventHandler(object : IEventHandler {
            override fun onReceive(
                eventType: Int,
                event: String,
                properties: JSONObject,
                data: EventBasicData,
            ): EventPolicy {
                if (rejectSystemEvents.contains(event)) {
                    return EventPolicy.DENY //该事件被拦截，不发送
                }
                return EventPolicy.ACCEPT //接收事件发送
            }

            override fun acceptType(): Int {
                return Int.MAX_VALUE
            }
        })
        // The activity is passed to init only when the entity supplies one.
        if (initEntity.activity == null) {
            AppLog.init(initEntity.application, config)
        } else {
            AppLog.init(initEntity.application, config, initEntity.activity)
        }
        //初始化之后同步 SLS 日志属性
        setSLSLogProperties()
    }

    /**
     * Copies nine header fields into a JSONObject for SLSLogHelper, where a missing key becomes an
     * empty string, e.g. a header without region gives "region": "". Nothing is sent if AppLog has
     * not started or returns no header.
     */
    private fun setSLSLogProperties() {
        if (!AppLog.hasStarted()) {
            return
        }
        val header = AppLog.getHeader() ?: return
        val properties = JSONObject()
        properties.put("ssid", header.optString("ssid", "") ?: "")
        properties.put("resolution", header.optString("resolution", "") ?: "")
        properties.put("region", header.optString("region", "") ?: "")
        properties.put("timezone", header.optString("timezone", "") ?: "")
        properties.put("app_region", header.optString("app_region", "") ?: "")
        properties.put("sdk_version", header.optString("sdk_version", "") ?: "")
        properties.put("sdk_version_code", header.optString("sdk_version_code", "") ?: "")
        properties.put("bd_did", header.optString("bd_did", "") ?: "")
        properties.put("user_current_status", header.optString("user_current_status", "") ?: "")
        SLSLogHelper.instance.registerAppLogProperties(properties)

    }

    /**
     * Public entry that repeats the header copy, with the same started and header checks.
     */
    fun syncSLSLogProperties() {
        setSLSLogProperties()
    }

    override fun inInit(initEntity: PointInitEntity) {
        initSdk(initEntity)
    }


    /**
     * 登录时设置用户标识，空白的 userId 会清除用户标识
     */
    override fun login(userId: String) {
        if (!AppLog.hasStarted()) {
            return
        }
        // Whitespace-only ids count as blank.
        if (!userId.isBlank()) {
            AppLog.setUserUniqueID(userId)
            // The numeric user ID is the parsed userId, or 0 when it is not a Long, e.g. "12345"
            // gives 12345 and "u42" gives 0.
            val userIdValue = userId.toLongOrNull()
            AppLog.setUserID(
                userIdValue ?: 0L
            )
        } else {
            AppLog.setUserUniqueID(null)
        }
    }

    /**
     * 登出时清除用户标识
     */
    override fun logout() {
        if (!AppLog.hasStarted()) {
            return
        }
        AppLog.setUserUniqueID(null)
    }

    /**
     * 是否开启数据采集
     */
    override fun dataCollectEnable(enable: Boolean) {
        // Only stores the flag in the shared companion field.
        collectEnable = enable
    }

    /**
     * Keeps the JSON key order through LinkedHashMap; JSONObject.NULL becomes null and any other
     * value its toString text, so 5 becomes "5" and a nested object becomes its JSON text.
     */
    fun jsonObjectToMap(jsonObject: JSONObject): Map<String, String?> {
        val map: MutableMap<String, String?> = LinkedHashMap()
        val iterator = jsonObject.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val value = jsonObject.opt(key)
            if (value != null) map[key] = if (value == JSONObject.NULL) null else value.toString()
        }
        return map
    }

    override fun isInit(): Boolean {
        return AppLog.hasStarted()
    }


    /**
     * Returns null for a null or empty map. Missing keys give null fields, is_retargeting is true
     * only for the text "true" in any letter case, and the two reengagement values go through
     * StringUtil.toIntOrZero.
     */
    private fun makeALink(routingInfo: Map<String, String?>?): ALinkEntity? {
        if (routingInfo == null || routingInfo.isEmpty()) {
            return null
        }
        return ALinkEntity(
            routingInfo["name"],
            routingInfo["utm_campaign"],
            routingInfo["utm_source"],
            routingInfo["utm_medium"],
            routingInfo["utm_content"],
            routingInfo["utm_term"],
            routingInfo["tr_shareuser"],
            routingInfo["tr_admaster"],
            routingInfo["tr_param1"],
            routingInfo["tr_param2"],
            routingInfo["tr_param3"],
            routingInfo["tr_param4"],
            routingInfo["tr_dp"],
            routingInfo["is_retargeting"].toBoolean(),
            StringUtil.toIntOrZero(routingInfo["reengagement_window"]),
            StringUtil.toIntOrZero(routingInfo["reengagement_time"]),
            routingInfo["deeplink_value"]
        )
    }

    /**
     * Same mapping as makeALink but without reengagement_window, so only reengagement_time is
     * converted to an int.
     */
    private fun makeAttribution(routingInfo: Map<String, String?>?): AttributionEntity? {
        if (routingInfo == null || routingInfo.isEmpty()) {
            return null
        }
        return AttributionEntity(
            routingInfo["name"],
            routingInfo["utm_campaign"],
            routingInfo["utm_source"],
            routingInfo["utm_medium"],
            routingInfo["utm_content"],
            routingInfo["utm_term"],
            routingInfo["tr_shareuser"],
            routingInfo["tr_admaster"],
            routingInfo["tr_param1"],
            routingInfo["tr_param2"],
            routingInfo["tr_param3"],
            routingInfo["tr_param4"],
            routingInfo["tr_dp"],
            routingInfo["is_retargeting"].toBoolean(),
            StringUtil.toIntOrZero(routingInfo["reengagement_time"]),
            routingInfo["deeplink_value"]
        )
    }

    /**
     * Install tracking and identifier updates do nothing in this starter.
     */
    override fun trackAppInstall() {
    }

    override fun trackAppInstall(properties: JSONObject) {
    }

    override fun androidIDModify(androidId: String?) {
    }

    override fun deviceIdModify(oaid: String) {
    }

}
