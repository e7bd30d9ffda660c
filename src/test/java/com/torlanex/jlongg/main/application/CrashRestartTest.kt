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

@RunWith(RobolectricTestRunner::class)
@Config(application = AgreedUclientApplication::class)
class CrashRestartTest {

    /** Job: the crash handler the start installs records the page in front and starts the app again; the main page then reopens that page with its extras. */
    @Test
    fun aCrashRestartsTheAppOnThePageInFront() {
        assertEquals("42", crashAndReopen { putExtra("job_id", "42") }.getStringExtra("job_id"))
    }

    /** A page opened with a Long extra holding a small number gets a Long back, not an Int. */
    @Test
    fun aReopenedPageKeepsItsLongExtra() {
        assertEquals(42L, crashAndReopen { putExtra("job_id", 42L) }.getLongExtra("job_id", -1L))
    }

    private fun crashAndReopen(extras: Intent.() -> Unit): Intent {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(NavbarSampleActivity::class.java,
            Intent(app, NavbarSampleActivity::class.java).apply(extras)).setup()
        runCatching { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom")) }

        val restart = shadowOf(app).nextStartedActivity
        assertEquals(AppMainActivity::class.java.name, restart.component!!.className)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, restart).setup().get()
        val reopened = shadowOf(main).nextStartedActivity
        assertEquals(NavbarSampleActivity::class.java.name, reopened.component!!.className)
        return reopened
    }
}
