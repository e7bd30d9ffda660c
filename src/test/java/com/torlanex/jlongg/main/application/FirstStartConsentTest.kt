/*
 * Checks the first-start privacy consent on the main page: a fresh launch shows the agreement
 * dialog, agreeing stores the flag and brings up the AppLog SDK, and cancelling leaves the app in
 * visitor mode so the next launch prompts again. AppLog is reset before each test, and the default
 * uncaught-exception handler captured when the test instance is made is put back after each, since
 * agreeing starts crash capture that would otherwise outlive the test.
 */
package com.torlanex.jlongg.main.application

import android.content.Context
import android.widget.TextView
import com.bytedance.applog.AppLog
import com.jz.common.mamanger.VisitorModeManager
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.AppMainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FirstStartConsentTest {
    /**
     * JUnit makes a new instance per test method, so this holds the handler that was in place
     * before that test's agreement ran.
     */
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    /**
     * Clears AppLog's started state so hasStarted() reads false at the start of each test,
     * whatever an earlier test started.
     */
    @Before
    fun freshLog() = AppLog.resetForTest()

    /** the crash capture the agreement starts stays with this test */
    @After
    fun restoreCrashHandler() = Thread.setDefaultUncaughtExceptionHandler(handler)

    /** Job: a fresh start asks for the privacy terms on the main page; agreeing keeps the flag and starts the SDKs. */
    @Test
    fun freshStartAsksAndAgreeingStartsTheSdks() {
        val app = RuntimeEnvironment.getApplication()
        // The double-bang fails the test if the package declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(AppMainActivity::class.java, launch).setup()
        // Taken as the latest dialog shown, so the agreement prompt must be the last dialog the
        // main page's setup opened.
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt.isShowing)
        assertEquals("已阅读并同意", prompt.findViewById<TextView>(R.id.bt_positive).text.toString())
        assertFalse(VisitorModeManager.isAgreementAgreed(app))
        assertFalse(AppLog.hasStarted())

        prompt.findViewById<TextView>(R.id.bt_positive).performClick()

        assertFalse(prompt.isShowing)
        assertTrue(app.getSharedPreferences("jlongg", Context.MODE_PRIVATE).getBoolean("is_agree_agreement", false))
        assertTrue(VisitorModeManager.isAgreementAgreed(app))
        // The SDK starts asynchronously: poll every 20 ms for up to 10 seconds until the header's
        // custom object carries system_notification; if the deadline passes, the assertions below
        // fail instead of hanging.
        val deadline = System.currentTimeMillis() + 10_000
        while (AppLog.getHeader().optJSONObject("custom")?.has("system_notification") != true && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(AppLog.hasStarted())
        assertEquals("app", AppLog.getHeader().getJSONObject("custom").getString("platform_type"))
    }

    /** Cancelling leaves the app in visitor mode with no SDK started; the next start asks again. */
    @Test
    fun cancellingStartsNothingAndAsksAgain() {
        val app = RuntimeEnvironment.getApplication()
        // Built without an intent, unlike the first test; the prompt still shows because nothing
        // was agreed.
        Robolectric.buildActivity(AppMainActivity::class.java).setup()
        val prompt = ShadowDialog.getLatestDialog()
        prompt.findViewById<TextView>(R.id.bt_negative).performClick()
        assertFalse(prompt.isShowing)
        assertFalse(VisitorModeManager.isAgreementAgreed(app))
        assertTrue(VisitorModeManager.isVisitorMode(app))
        assertFalse(AppLog.hasStarted())

        // A second main page in the same process must show a new dialog, checked by reference
        // (!==) against the first one.
        Robolectric.buildActivity(AppMainActivity::class.java).setup()
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again !== prompt && again.isShowing)
    }
}
