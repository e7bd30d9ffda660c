package com.daltato.pointer.master

import com.daltato.pointer.entity.PointInitEntity
import org.json.JSONException
import org.json.JSONObject

/**
 * Lifecycle and identity setup. inInit may throw JSONException, and isInit reports whether setup
 * has completed. Per their docs, deviceIdModify and androidIDModify replace identifiers and are
 * meant for exceptional use.
 */
interface IPointStarter {


    /**
     * 埋点功能初始化
     * @param initEntity 配置项
     */
    @Throws(JSONException::class)
    fun inInit(initEntity: PointInitEntity)

    /**
     * 是否初始化
     * @return Boolean
     */
    fun isInit(): Boolean

    /**
     * 用户登录
     * @param userId 用户uid
     */
    fun login(userId: String)

    /**
     * 用户登出
     */
    fun logout()

    /**
     * 安装上报
     * @param properties 属性
     */
    fun trackAppInstall(properties: JSONObject)

    /**
     * 安装上报
     */
    fun trackAppInstall()

    /**
     * 设备Id替换，非必要不需要使用
     * @param oaid 设备Id
     */
    fun deviceIdModify(oaid: String)

    /**
     * 是否开启数据收集
     * @param enable
     */
    fun dataCollectEnable(enable: Boolean)

    /**
     * 替换androidId，非必要不建议使用
     * @param androidId String
     */
    fun androidIDModify(androidId: String?)
}
