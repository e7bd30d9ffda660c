package com.torlanex.jlongg.main.application

import android.content.Intent
import com.jz.scaffold.navbar.sample.NavbarSampleActivity
import com.torlanex.jlongg.main.AppMainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Waits with PrivacySdkManager and the crash handler (they wait for LoginActivity). Passed here with
 * them in, UclientApplication's consent branch calling PrivacySdkManager, and AppMainActivity.onCreate
 * ending with CrashHandlerUtil.restartLastOpenPage(this).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = AgreedUclientApplication::class)
class CrashRestartTest {

    /** Job: the crash handler the start installs records the page in front and starts the app again; the main page then reopens that page with its extras. */
    @Test
    fun aCrashRestartsTheAppOnThePageInFront() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(NavbarSampleActivity::class.java,
            Intent(app, NavbarSampleActivity::class.java).putExtra("job_id", "42")).setup()
        runCatching { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom")) }

        val restart = shadowOf(app).nextStartedActivity
        assertEquals(AppMainActivity::class.java.name, restart.component!!.className)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, restart).setup().get()
        val reopened = shadowOf(main).nextStartedActivity
        assertEquals(NavbarSampleActivity::class.java.name, reopened.component!!.className)
        assertEquals("42", reopened.getStringExtra("job_id"))
    }
}
