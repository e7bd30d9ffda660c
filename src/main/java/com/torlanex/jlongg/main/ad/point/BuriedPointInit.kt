/*
 * Starts an analytics tracking SDK through the PointerApiStarter, PointerRegister and
 * PointerApiSetting singletons. pointInit moves the work to an IO coroutine, where
 * initPointVolcengine builds a PointInitEntity from the current user, a device id and the channel.
 * initPointCommon then takes that entity through a fixed sequence: it initializes the API,
 * registers page tracking, sets fragments to ignore, registers shared device properties, records
 * the install and logs in or out by user id. loginStatusChange later sends a new login id through
 * the same API.
 */
package com.torlanex.jlongg.main.ad.point

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.jz.common.mamanger.UserManager
import com.jz.common.utils.ChannelUtils
import com.jz.common.utils.oaid.OAIDHelper
import com.permissionx.guolindev.request.InvisibleFragment
import com.tbruyelle.rxpermissions2.RxPermissionsFragment
import com.daltato.map.model.LatLngDelegate
import com.daltato.pointer.entity.PointInitEntity
import com.daltato.pointer.factory.PointerApiSetting
import com.daltato.pointer.factory.PointerApiStarter
import com.daltato.pointer.function.PointerRegister
import com.daltato.utils.system.asm.AndroidSystemUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class BuriedPointInit {

    companion object {
        /**
         * Both lazy values are computed once, on first access, which happens inside the IO
         * coroutine started by pointInit.
         */
        private val VOLCENGINE_APP_ID: String by lazy { volcengineAppId() }
        private val VOLCENGINE_APP_NAME: String by lazy { volcengineAppName() }
    }

    /**
     * 埋点初始化封装
     * 项目的 [Application]
     * 应用内Activity
     */
    fun pointInit(application: Application, activity: Activity? = null) {
        // GlobalScope ties the coroutine to no lifecycle, so it keeps running after the calling
        // activity finishes.
        GlobalScope.launch(Dispatchers.IO) {
            initPointVolcengine(application, activity, VOLCENGINE_APP_ID, VOLCENGINE_APP_NAME)
        }
    }

    /**
     * 火山引擎初始化
     * [application]项目的Application
     * [appId]火山应用ID
     */
    fun initPointVolcengine(application: Application?, activity: Activity?, appId: String, appName: String, latLngDelegate: LatLngDelegate? = null) {
        val userName = UserManager.getRealName()
        Log.d("PointerCore", "initPointVolcengine: userId:${UserManager.getUserId()} appId:$appId _appName:$appName userName:$userName")
        // With a null application, only the log line runs and nothing is initialized.
        application?.let {
            val entity = PointInitEntity(application = it,
                    activity = activity,
                    appId = appId,
                    appName = appName,
                    userId = UserManager.getUserId(),
                    userName = UserManager.getRealName(),
                    deviceId = OAIDHelper.get().getUnencryptedOaidOrUuid(),
                    channel = ChannelUtils.getChannelValue(it))
            // No deviceId is passed, so the deviceIdModify step in initPointCommon is skipped on
            // this path.
            initPointCommon(entity, true, locationDetails = latLngDelegate)
        }
    }


    /**
     * 各个埋点的公共操作
     */
    private fun initPointCommon(entity: PointInitEntity, volcengineEnable: Boolean = false, deviceId: String? = null, locationDetails: LatLngDelegate? = null) {
        val application: Application = entity.application
        PointerApiStarter.instance.apiFind(volcengineEnable).inInit(entity)
        // the pages' life cycle: page views, their referrers and how long each page was shown
        PointerRegister.instance.registerPointer(entity)
        if (deviceId != null) {
            // Overrides the device id given in the entity; this uses apiFind() with its default
            // argument.
            PointerApiStarter.instance.apiFind().deviceIdModify(deviceId)
        }
        // Excludes the two permission-request helper fragments from page tracking.
        PointerApiSetting.instance.ignoreFind(volcengineEnable).ignoreFragment(listOf(RxPermissionsFragment::class.java, InvisibleFragment::class.java))
        // These super properties are attached by the SDK to later events.
        val deviceInfo: JSONObject = JSONObject()
        deviceInfo.put("platform_type", "app")
        deviceInfo.put("app_name", "鱼泡网APP")
        // Reads 0 when no battery intent is available.
        deviceInfo.put("electric_quantity", getBatteryLevel(application))
        val notificationManagerCompat = NotificationManagerCompat.from(AndroidSystemUtil.getContext())
        val isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled()
        // Sent as the strings "1" or "0", not as a Boolean.
        deviceInfo.put("system_notification", if (isNotificationEnabled) "1" else "0")
        // Formatted as "latitude,longitude", for example "30.5,104.1"; the key is omitted when no
        // delegate is given.
        locationDetails?.let { deviceInfo.put("user_location", "${it.getLatitude()},${it.getLongitude()}") }
        PointerApiSetting.instance.propertiesFind(volcengineEnable).registerSuperProperties(deviceInfo)

        // Called on every initialization.
        PointerApiStarter.instance.apiFind(volcengineEnable).trackAppInstall()

        val userId: String? = entity.userId
        // A null, empty or whitespace-only id leads to logout instead of login.
        if (!userId.isNullOrBlank()) {
            PointerApiStarter.instance.apiFind(volcengineEnable).login(userId)
        } else {
            PointerApiStarter.instance.apiFind(volcengineEnable).logout()
        }
    }

    /**
     * 登录态改变
     */
    fun loginStatusChange(login: Boolean) {
        // Logging out sends login with an empty id rather than calling logout; a null user id is
        // also sent as "".
        val userId = if (login) UserManager.getUserId() else ""
        PointerApiStarter.instance.apiFind(true).login(userId ?: "")
    }

    /** 获取手机电量
     * [context]上下文
     */
    private fun getBatteryLevel(context: Context?): Int {
        val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering a null receiver only returns the last sticky battery intent and registers
        // nothing.
        val batteryStatus = context?.applicationContext?.registerReceiver(null, iFilter)
        // Returns raw EXTRA_LEVEL without dividing by EXTRA_SCALE, e.g. level 80 of scale 100
        // gives 80; 0 when absent.
        return batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) ?: 0
    }
}
