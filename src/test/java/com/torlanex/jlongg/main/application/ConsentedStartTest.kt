package com.torlanex.jlongg.main.application

import android.content.Context
import android.os.Looper
import com.bytedance.applog.AppLog
import com.daltato.pointer.factory.PointerApiFactory
import com.daltato.pointer.point.impl.IPointerImpl
import com.daltato.pointer.volcengine.autotrack.ManualAutoTrackEntity
import com.daltato.pointer.volcengine.autotrack.VolcanoLifecycleChanger
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.ui.login.LoginActivity
import com.user.UserARouteNavigationUtil
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.EventReportEndpoints
import server.StandInServer
import java.time.Duration

/** The app as it starts once the user agreed to the privacy terms in an earlier run. */
class AgreedUclientApplication : UclientApplication() {
    override fun onCreate() {
        AppLog.resetForTest()
        // a fresh process: no crash handler left from an earlier app of this test JVM
        Thread.setDefaultUncaughtExceptionHandler(null)
        // the backend (and the log host) as the stand-in answers them, before the app's clients are made
        StandInServer.startForApp()
        getSharedPreferences("jlongg", Context.MODE_PRIVATE).edit().putBoolean("is_agree_agreement", true).commit()
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = AgreedUclientApplication::class)
class ConsentedStartTest {

    /** Job: the app's own start (PrivacySdkManager → BuriedPointInit, after consent) starts the analytics; a page and an event tracked through the pointer API reach the log service with the start's super properties and the page path. */
    @Test
    fun startedAnalyticsReceiveEventsWithSuperPropertiesAndPagePath() {
        val deadline = System.currentTimeMillis() + 10_000
        while (AppLog.getHeader().optJSONObject("custom")?.has("system_notification") != true && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()

        VolcanoLifecycleChanger.fragmentOnResume(ManualAutoTrackEntity(page_key = "AppMain", page_path = "/main/home"), main)
        PointerApiFactory.instance.apiFindAll().autoCommit(IPointerImpl("clickTab").addStringParam("tab", "home"))

        val received = AppLog.getReceivedEvents()
        val page = received.single { it.getString("event") == "bav2b_page" && it.getJSONObject("params").optString("page_path") == "/main/home" }
        assertEquals("/main/home", page.getJSONObject("params").getString("page_path"))
        val click = received.single { it.getString("event") == "clickTab" }
        assertEquals("home", click.getJSONObject("params").getString("tab"))
        for (event in listOf(page, click)) {
            val custom = event.getJSONObject("header").getJSONObject("custom")
            assertEquals("app", custom.getString("platform_type"))
            assertTrue(custom.has("system_notification") && custom.has("electric_quantity") && custom.has("app_name"))
        }
    }

    /** Job: after consent, a page left reports how long it was shown to the log host, and the next page's view names it as its referrer. */
    @Test
    fun aPageLeftReportsItsViewTimeAndTheNextPageItsReferrer() {
        val deadline = System.currentTimeMillis() + 10_000
        while (AppLog.getHeader().optJSONObject("custom")?.has("system_notification") != true && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val main = startFromLauncher()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

        UserARouteNavigationUtil.startLoginActivity()
        val login = shadowOf(main.application).nextStartedActivity
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        Robolectric.buildActivity(LoginActivity::class.java, login).setup()

        // what the pointer commit path sent to the log host (taken as the API hosts are), as the stand-in kept it
        fun leaves() = synchronized(EventReportEndpoints.events) { EventReportEndpoints.events.toList() }
            .filter { it.second.get("page_name")?.asString == AppMainActivity::class.java.name }
        waitFor("the main page's leave at the log host") { leaves().isNotEmpty() }
        val (store, leave) = leaves().single()
        assertEquals("app-datacenter-event", store)
        assertEquals("page_leave", leave.get("event_name").asString)
        assertEquals("AppMainActivity", leave.get("page_code").asString)
        assertEquals(3.0, leave.get("event_duration").asString.toDouble(), 0.1)
        val view = AppLog.getReceivedEvents().last { it.getString("event") == "bav2b_page" }.getJSONObject("params")
        assertEquals(LoginActivity::class.java.name, view.getString("page_key"))
        assertEquals("AppMainActivity", view.getString("referrer_page_path"))
    }
}
