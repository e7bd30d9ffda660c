/*
 * Checks the ARouter setup done by the app's start under Robolectric. A routed path starts its
 * activity with a serializable extra intact, and a service interface resolves to the same instance
 * through ServiceHelper and through ARouter. An unknown path starts nothing. The route tests read
 * the application's shadow to see which activity, if any, was started.
 */
package com.torlanex.jlongg.main.application

import com.alibaba.android.arouter.launcher.ARouter
import com.jz.album.activity.ImageEditorActivity
import com.jz.album.entity.ImageParam
import com.jz.common.compat.service.IUserConfiguration
import com.jz.scaffold.keel.service.ServiceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ARouterRoutesTest {

    /** The program's start registers the @Route pages: navigating by path opens the page with its extras. */
    @Test
    fun navigationByPathOpensTheRoutedPage() {
        val app = RuntimeEnvironment.getApplication()
        val param = ImageParam().apply { editorImagePath = "/sdcard/a.jpg" }
        // navigation() is called without a context, so the start is recorded on the application's
        // shadow, where the next line reads it.
        ARouter.getInstance().build(ImageEditorActivity.PATH).withSerializable(ImageEditorActivity.EXTRA_PARAM, param).navigation()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(ImageEditorActivity::class.java.name, started.component?.className)
        assertEquals("/sdcard/a.jpg", (started.getSerializableExtra(ImageEditorActivity.EXTRA_PARAM) as ImageParam).editorImagePath)
    }

    /** A service the start registers by name is found by ARouter's navigation(Class) as the instance ServiceHelper made. */
    @Test
    fun aRegisteredServiceIsOneInstanceForBothLookups() {
        val byName = ServiceHelper.getServiceProvider(IUserConfiguration::class.java)
        assertNotNull(byName)
        // assertSame checks identity, so two separately made providers of the interface would fail
        // even if they were equal.
        assertSame(byName, ARouter.getInstance().navigation(IUserConfiguration::class.java))
    }

    @Test
    fun anUnknownPathOpensNothing() {
        val app = RuntimeEnvironment.getApplication()
        ARouter.getInstance().build("/nowhere/page").navigation()
        // nextStartedActivity is null when no activity was started after the unmatched path.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
