/*
 * Holds device and app attributes for tracking in one process-wide object. initDeviceInfo must run
 * first. It keeps a weak reference to the context, which the Android ID and OAID lookups and saves
 * need to reach the "pointConfig_file" preferences. It also caches app version, carrier, app name
 * and screen size into fields that the no-argument getters return. Values come from Build,
 * TelephonyManager, PackageManager, display metrics and network interfaces, and the caught
 * failures fall back to empty strings or a fixed MAC string.
 */
package com.daltato.pointer.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference
import java.net.NetworkInterface
import java.net.SocketException

object PointerDataUtils {
    /**
     * Held weakly so this object does not keep the context alive; once it has been collected,
     * preference reads and writes are skipped.
     */
    private var contextReference: WeakReference<Context>? = null
    private var androidID: String? = null
    private var appVersion = "1.0.0"
    private var appName = "示例应用"
    private var oaid: String? = null
    private var imei: String? = ""
    private var meid: String? = ""
    private var screeResolution = ""
    private var carrier = ""

    /**
     * Reads androidID directly, so that part is empty until initDeviceInfo or saveAndroidID sets
     * it, while the OAID part falls back to preferences.
     */
    val deviceInfo: String
        get() = String.format(
            "android_id=%s##oaid=%s",
            androidID ?: "",
            OAID
        )

    /**
     * Uses the cached value, else the stored preference, else an empty string; initDeviceInfo
     * writes the result back to the field.
     */
    private fun getAndroidID(): String {
        var result = androidID
        if (result == null) {
            val context = contextReference?.get()
            result = context?.let {
                SharedPreferencesUtil.getString(it, "pointConfig_file", "key_android_id", "")
            }
            if (result == null) {
                result = ""
            }
        }
        return result
    }

    /**
     * Same lookup as getAndroidID but not cached: while oaid is null, each access reads
     * preferences again.
     */
    val OAID: String
        get() {
            var result = oaid
            if (result == null) {
                val context = contextReference?.get()
                result = context?.let {
                    SharedPreferencesUtil.getString(it, "pointConfig_file", "TYPE_OAID_PATH", "")
                }
                if (result == null) {
                    result = ""
                }
            }
            return result
        }

    private fun getIMEI(): String {
        return imei ?: ""
    }

    private fun getMEID(): String {
        return meid ?: ""
    }

    fun initDeviceInfo(context: Context) {
        contextReference = WeakReference(context)
        // The context reference is set on the line above first so that getAndroidID can read the
        // stored preference.
        androidID = getAndroidID()
        appVersion = getVersionName(context)
        carrier = getCarrier(context)
        appName = context.myAppName
        screeResolution = getScreenResolution(context)
    }

    /**
     * 设置OAID
     */
    fun setOAID(oaid: String) {
        // Kept in memory even when no context is available, in which case only the preference
        // write is skipped.
        this.oaid = oaid
        val context = contextReference?.get()
        context?.let {
            SharedPreferencesUtil.setString(it, "pointConfig_file", "TYPE_OAID_PATH", oaid)
        }
    }

    /**
     * 返回应用的名称
     */
    fun getAppName(): String {
        return appName
    }

    private val Context.myAppName: String
        get() = packageManager.getApplicationLabel(applicationInfo).toString()

    val osVersion: String
        get() = Build.VERSION.RELEASE

    fun getAppVersion(): String {
        return appVersion
    }

    /**
     * 手机运营商
     */
    fun getCarrier(context: Context): String {
        // Maps the SIM's MCC+MNC code to a name first; for an unmapped code it uses the operator
        // name the SIM reports, and it returns an empty string when an exception is caught.
        try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            var carrier = getCarrierByOperator(manager?.simOperator)
            if (carrier.isEmpty()) {
                carrier = manager?.simOperatorName ?: ""
            }
            return carrier
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取手机设备运营商
     */
    fun getCarrier(): String {
        return carrier
    }

    /**
     * 根据 mcc 拿运营商
     *
     * @param mccMnc mccmnc
     */
    private fun getCarrierByOperator(mccMnc: String?): String {
        // Only these four codes are mapped; null or any other code yields an empty string, so the
        // caller falls back to simOperatorName.
        return when (mccMnc) {
            "46000", "46002" -> "中国移动"
            "46001" -> "中国联通"
            "46003" -> "中国电信"
            else -> ""
        }
    }

    val model: String
        get() = Build.MODEL

    val brand: String
        get() = Build.BRAND

    val macAddress: String
        get() {
            val macSerial: String
            val stringBuffer = StringBuffer()
            try {
                // Tries eth1 before wlan0; a missing interface, a missing hardware address or a
                // SocketException returns the fixed fallback string.
                var networkInterface = NetworkInterface.getByName("eth1")
                if (networkInterface == null) {
                    networkInterface = NetworkInterface.getByName("wlan0")
                }
                if (null == networkInterface) {
                    return "02:00:00:00:00:02"
                }
                val addr = networkInterface.hardwareAddress ?: return "02:00:00:00:00:02"
                for (b in addr) {
                    // Each byte becomes two uppercase hex digits plus a colon; for example, bytes
                    // 0x0A and 0xFF give "0A:FF:" before the trailing colon is removed.
                    stringBuffer.append(String.format("%02X:", b))
                }
                if (stringBuffer.isNotEmpty()) {
                    stringBuffer.deleteCharAt(stringBuffer.length - 1)
                }
                macSerial = stringBuffer.toString()
            } catch (e: SocketException) {
                e.printStackTrace()
                return "02:00:00:00:00:02"
            }
            return macSerial
        }

    /**
     * 版本号
     */
    fun getVersionName(context: Context): String {
        val pm = context.packageManager
        var versionName = ""
        try {
            val packageInfo = pm.getPackageInfo(context.packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return versionName
    }

    /**
     * Returns null without READ_PHONE_STATE, on any caught exception, or when no TelephonyManager
     * is available; on API 26 and up it asks for the IMEI, below that for deviceId.
     */
    fun getIMEIInternal(context: Context): String? {
        val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        var result: String? = null
        if (permission == PackageManager.PERMISSION_GRANTED) {
            try {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                //适配8.0及以上设备
                result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager?.imei
                } else {
                    manager?.deviceId
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 获取 MEID
     */
    @SuppressLint("MissingPermission")
    fun getMEIDInternal(context: Context): String? {
        val permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
        var result: String? = null
        if (permission == PackageManager.PERMISSION_GRANTED) {
            try {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                //适配8.0及以上设备
                result = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    manager?.meid
                } else {
                    manager?.deviceId
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    fun getScreenResolution(context: Context): String {
        val dm = context.resources.displayMetrics
        val width = dm.widthPixels
        val height = dm.heightPixels
        // Height comes first: a display 1080 wide and 2340 high gives "2340x1080".
        return "${height}x$width"
    }

    fun getScreenResolution(): String {
        return screeResolution
    }

    fun getAppContext(): Context? {
        return contextReference?.get()
    }

    fun saveAndroidID(androidId: String?) {
        // A null id is stored as an empty string both in memory and in preferences; the preference
        // write is skipped if the context is gone.
        androidID = androidId ?: ""
        val context = contextReference?.get()
        context?.let {
            SharedPreferencesUtil.setString(it, "pointConfig_file", "key_android_id", androidId ?: "")
        }
    }
}
