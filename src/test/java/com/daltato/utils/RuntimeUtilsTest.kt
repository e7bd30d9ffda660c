/*
 * Checks that AppRuntimeUtils exposes the build type as a settable int and that openDebug switches
 * LogUtil logging together with the debug flag. It also checks that the launch-time difference
 * reads 0 right after it is set, and that AndroidSystemUtil holds the application context.
 */
package com.daltato.utils

import com.daltato.utils.log.LogUtil
import com.daltato.utils.system.AppBuildType
import com.daltato.utils.system.AppRuntimeUtils
import com.daltato.utils.system.asm.AndroidSystemUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RuntimeUtilsTest {

    @Test
    fun runtimeReportsBuildTypeAndDebugAndLogFollowsIt() {
        assertEquals(AppBuildType.TEST, AppRuntimeUtils.appBuildType)
        AppRuntimeUtils.appBuildType = AppBuildType.FORMAL
        // FORMAL compares equal to 5, so appBuildType holds the int constant itself.
        assertEquals(5, AppRuntimeUtils.appBuildType)
        AppRuntimeUtils.openDebug(false)
        assertFalse(LogUtil.isOpenLog())
        AppRuntimeUtils.openDebug(true)
        assertTrue(AppRuntimeUtils.isDebug() && LogUtil.isOpenLog())
        AppRuntimeUtils.setLaunchTimeNow()
        // Expected to be 0 when read immediately after setLaunchTimeNow.
        assertEquals(0, AppRuntimeUtils.getLaunchTimeDiff())
        // These settings are static, so debug off and the TEST type are restored for other tests
        // in the same process.
        AppRuntimeUtils.openDebug(false)
        AppRuntimeUtils.appBuildType = AppBuildType.TEST
    }

    @Test
    fun theStartHandsOverTheAppContextForHeaders() {
        assertSame(RuntimeEnvironment.getApplication(), AndroidSystemUtil.getContext())
    }
}
