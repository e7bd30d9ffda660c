/*
 * String codes for each network environment, passed to NetEnvConfig's save function; SOURCE
 * retention keeps the annotation out of compiled classes.
 */
package com.daltato.net.utils

@Retention(value = AnnotationRetention.SOURCE)
annotation class NetEnvType {
    companion object {
        const val ENV_TEST = "0"
        const val ENV_PRE = "1"
        const val ENV_FORMAL = "2"
        const val ENV_DEV = "3"
        const val ENV_PRE_FORMAL = "4"
        const val ENV_TEST_V2 = "5"
        const val ENV_PRE_V2 = "6"
    }
}
