/*
 * Source-only annotation marking ints that hold one of the build-kind constants below, whose
 * numbers do not follow declaration order.
 */
package com.daltato.utils.system

@Retention(AnnotationRetention.SOURCE)
annotation class AppBuildType {
    companion object {
        const val DEV = 1
        const val TEST = 2
        const val TESTV2 = 6
        const val PRE = 3
        const val PREV2 = 7
        const val PRE_FORMAL = 4
        const val FORMAL = 5
    }
}
