/*
 * Reports a first launch until markLaunched stores true; isFirstLaunch writes nothing, so callers
 * must call markLaunched themselves.
 */
package com.jz.common.mamanger

import com.jz.basic.datastore.DataStoreProxy
import kotlin.jvm.JvmStatic

object FirstLaunchManager {

    @JvmStatic
    fun isFirstLaunch(): Boolean {
        // Any value other than true, including null, counts as a first launch.
        return DataStoreProxy.instance().getValue("common_first_launch_recorded", false) != true
    }

    @JvmStatic
    fun markLaunched() {
        DataStoreProxy.instance().putValueSync("common_first_launch_recorded", true)
    }
}
