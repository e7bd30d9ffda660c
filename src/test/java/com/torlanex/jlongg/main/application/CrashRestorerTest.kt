package com.torlanex.jlongg.main.application

import android.content.Context
import android.view.View
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.workimpl.ui.activity.ChooseRolePlanBActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.StandInServer
import com.torlanex.userimpl.signInThroughLoginPage

/** The crash handler the start installs: a page reopened after a crash keeps its int extras; a listed crash is swallowed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = AgreedUclientApplication::class)
class CrashRestorerTest {

    /** Signed in, from the launcher's mine tab, the role page (opened with the Int extra beforeRole) crashes; it comes back with the same value. */
    @Test
    fun reopenedPageKeepsItsIntExtra() {
        val app = RuntimeEnvironment.getApplication()
        StandInServer.startForApp()
        signInThroughLoginPage("13822280001")
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        main.findViewById<View>(com.jz.userimpl.R.id.tv_switch_role).performClick()
        val opened = nextStarted(ChooseRolePlanBActivity::class.java)
        val role = opened.getIntExtra("beforeRole", -1)
        Robolectric.buildActivity(ChooseRolePlanBActivity::class.java, opened).setup()
        runCatching { Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom")) }

        val restart = shadowOf(app).nextStartedActivity
        assertEquals(AppMainActivity::class.java.name, restart.component!!.className)
        val again = Robolectric.buildActivity(AppMainActivity::class.java, restart).setup().get()
        val reopened = shadowOf(again).nextStartedActivity
        assertEquals(ChooseRolePlanBActivity::class.java.name, reopened.component!!.className)
        assertEquals(role, reopened.getIntExtra("beforeRole", -2))
    }

    /** A crash the backend's configuration lists, on a worker thread: swallowed there (the thread ends), no restart. */
    @Test
    fun listedCrashOnAWorkerThreadIsSwallowed() {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("setup_config", Context.MODE_PRIVATE).edit()
            .putString("raw.app_crash_air_bag", """["ListedSdkFault"]""").commit()
        startFromLauncher()
        while (shadowOf(app).nextStartedActivity != null) Unit
        val worker = Thread { throw IllegalStateException("ListedSdkFault in a worker") }
        worker.uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        worker.start()
        worker.join(5_000)
        assertFalse("the worker thread spins", worker.isAlive)
        assertNull(shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == AppMainActivity::class.java.name })
    }
}
