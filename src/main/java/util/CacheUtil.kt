/*
 * Holds two app-wide properties whose reads and writes delegate to cache.
 */
package util

import com.jz.common.utils.cache

object CacheUtil {
    var firstInstallDay by cache("key_first_install_day", true)
    var reportPackagesTime by cache("key_report_package_time", 0)
}
