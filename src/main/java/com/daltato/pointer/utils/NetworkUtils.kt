/*
 * Reads the connection kind from the active network's capabilities and the address from the
 * system's interface list. Each method returns UNKNOWN, NONE or "" when that information cannot be
 * read.
 */
package com.daltato.pointer.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.Inet4Address
import java.net.NetworkInterface

/** The device's network kind and IPv4 address, for the preset event properties. */
object NetworkUtils {
    /**
     * value is the text form of each kind.
     */
    enum class NetworkType(val value: String) {
        NETWORK_WIFI("WIFI"),
        NETWORK_MOBILE("MOBILE"),
        NETWORK_ETHERNET("ETHERNET"),
        NETWORK_NO("NONE"),
        NETWORK_UNKNOWN("UNKNOWN")
    }

    @JvmStatic
    fun getNetworkType(): NetworkType {
        val context: Context = PointerDataUtils.getAppContext() ?: return NetworkType.NETWORK_UNKNOWN
        // No app context, or no ConnectivityManager, gives UNKNOWN rather than NONE, because
        // connectivity could not be checked at all.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NetworkType.NETWORK_UNKNOWN
        return try {
            // With no active network the capabilities come back null, which is reported as no
            // connection.
            val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return NetworkType.NETWORK_NO
            // The transports are checked in this order, so a network that has both Wi-Fi and
            // cellular reports WIFI.
            when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.NETWORK_WIFI
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.NETWORK_MOBILE
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.NETWORK_ETHERNET
                else -> NetworkType.NETWORK_UNKNOWN
            }
        } catch (e: SecurityException) {
            NetworkType.NETWORK_UNKNOWN
        }
    }

    /** The first non-loopback IPv4 address of the device's interfaces, "" when there is none. */
    @JvmStatic
    fun getIPAddress(): String {
        return try {
            // Interfaces that are down or loopback are dropped first, and the first IPv4 address
            // in enumeration order wins.
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .filter { it.isUp && !it.isLoopback }
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }
                ?.hostAddress ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
