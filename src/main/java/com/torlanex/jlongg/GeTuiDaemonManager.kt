package com.torlanex.jlongg

import android.app.Application

/**
 * The push service's keep-alive (daemon) setup, done once per process before the push SDK starts
 * (PrivacySdkManager, after consent). The push SDK here is a stand-in that keeps no service of its
 * own alive, so the setup only notes the application it was done for.
 */
object GeTuiDaemonManager {

    @Volatile
    var configuredFor: Application? = null
        private set

    @JvmStatic
    fun initializeDaemonConfig(application: Application) {
        if (configuredFor == null) configuredFor = application
    }
}
