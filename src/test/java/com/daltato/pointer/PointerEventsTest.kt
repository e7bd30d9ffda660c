/*
 * Robolectric tests cover the pointer tracking module. They check that page and click events reach
 * AppLog carrying the super properties and page paths, and that an event sent before start is held
 * until inInit. PointerTimerTracker must report durations without the paused time, PointerCommit
 * must merge stored super properties into an event, and AopUtils must merge JSON keys that differ
 * only in case. AppLog is reset before each test, and the commit-chain tests read the event
 * through a pre interceptor installed by capture().
 */
package com.daltato.pointer

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import com.bytedance.applog.AppLog
import com.daltato.pointer.entity.PointInitEntity
import com.daltato.pointer.expand.InterceptorConfig
import com.daltato.pointer.factory.PointerApiFactory
import com.daltato.pointer.factory.PointerApiSetting
import com.daltato.pointer.factory.PointerApiStarter
import com.daltato.pointer.function.PointerCommit
import com.daltato.pointer.function.PointerTimerTracker
import com.daltato.pointer.function.properties.PointerSuperProperties
import com.daltato.pointer.interceptor.IInterceptor
import com.daltato.pointer.point.impl.IPointerImpl
import com.daltato.pointer.utils.AopUtils
import com.daltato.pointer.utils.PointerDataUtils
import com.daltato.pointer.utils.SharedPreferencesUtil
import com.daltato.pointer.volcengine.autotrack.ManualAutoTrackEntity
import com.daltato.pointer.volcengine.autotrack.VolcanoLifecycleChanger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PointerEventsTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        // Clears the events AppLog has recorded, so each test sees only the events it sent itself.
        AppLog.resetForTest()
    }

    private fun startTracker() {
        // Starts the tracker with these settings; events sent before this call are held back, as
        // the second test shows.
        PointerApiStarter.instance.apiFindAll().inInit(PointInitEntity(application = app, appId = "10001", appName = "jlongg", channel = "test"))
    }

    /** Job: an event tracked through the pointer API reaches the log service with the super properties and the page path. */
    @Test
    fun pageEventArrivesWithSuperPropertiesAndPagePath() {
        startTracker()
        // Registered super properties then appear under header.custom of every event sent
        // afterwards, pages and clicks alike.
        PointerApiSetting.instance.propertiesFindAll()
            .registerSuperProperties(JSONObject().put("platform_type", "app").put("system_notification", "1"))

        // Each resume of a page entity produces a bav2b_page event; the second resume names the
        // first page as its referrer.
        VolcanoLifecycleChanger.fragmentOnResume(ManualAutoTrackEntity(page_key = "FindWork", page_path = "/find/work"), null)
        VolcanoLifecycleChanger.fragmentOnResume(ManualAutoTrackEntity(page_key = "WorkDetail", page_path = "/work/detail"), null)
        PointerApiFactory.instance.apiFindAll().autoCommit(IPointerImpl("clickBoss").addStringParam("job_id", "42"))

        val received = AppLog.getReceivedEvents()
        val pages = received.filter { it.getString("event") == "bav2b_page" }
        assertEquals(listOf("/find/work", "/work/detail"), pages.map { it.getJSONObject("params").getString("page_path") })
        // the second page names the first as its referrer
        assertEquals("/find/work", pages[1].getJSONObject("params").getString("referrer_page_path"))
        val click = received.single { it.getString("event") == "clickBoss" }
        assertEquals("42", click.getJSONObject("params").getString("job_id"))
        // The check runs over all three events, both page views and the click.
        for (event in pages + click) {
            val custom = event.getJSONObject("header").getJSONObject("custom")
            assertEquals("app", custom.getString("platform_type"))
            assertEquals("1", custom.getString("system_notification"))
        }
    }

    /** Events sent before the tracker starts are kept and delivered once it starts. */
    @Test
    fun eventsBeforeStartAreDeliveredOnStart() {
        // Sent before the tracker has started, so nothing may reach AppLog until startTracker
        // runs.
        PointerApiFactory.instance.apiFindAll().autoCommitBeforeInit(IPointerImpl("frame_performance").addLongParam("frame_index", 3))
        assertTrue(AppLog.getReceivedEvents().isEmpty())
        startTracker()
        // single() proves the held event was sent exactly once after start.
        val event = AppLog.getReceivedEvents().single()
        assertEquals("frame_performance", event.getString("event"))
        assertEquals(3, event.getJSONObject("params").getInt("frame_index"))
    }

    /** Captures what reaches the commit chain; the event goes no further. */
    private fun capture(): Pair<CountDownLatch, Array<JSONObject?>> {
        val latch = CountDownLatch(1)
        val box = arrayOfNulls<JSONObject>(1)
        // Copying through toString gives a snapshot that later changes cannot touch. The count
        // check keeps only the first event, and isPre = true places the interceptor ahead of the
        // rest of the chain.
        PointerCommit.instance.interceptorConfig(InterceptorConfig(listOf(IInterceptor { _, pointer ->
            if (latch.count > 0) {
                box[0] = JSONObject(pointer.toString())
                latch.countDown()
            }
        }), isPre = true))
        return latch to box
    }

    /** Job: the timer tracker reports how long the event ran, less the paused stretch. */
    @Test
    fun timerTrackerReportsDurationWithoutThePause() {
        // Loads the device information the preset properties use, such as the platform_type
        // checked below.
        PointerDataUtils.initDeviceInfo(app)
        val (latch, box) = capture()
        val timers = PointerTimerTracker.instance
        // Trace with Robolectric's clock, which the looper idles advance: 3 s running, pause, 5 s
        // paused, resume, 1 s running, end, giving 3 + 1 = 4 s.
        timers.trackTimerStart("video_watch")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        timers.trackTimerPause("video_watch")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        timers.trackTimerResume("video_watch")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        timers.trackTimerEnd("video_watch", IPointerImpl("video_watch"))

        // Waiting on the latch lets the interceptor run on another thread; ten seconds caps the
        // wait.
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        val event = box[0]!!
        assertEquals("video_watch", event.getString("event_name"))
        assertEquals(4.0, event.getString("event_duration").toDouble(), 0.001)
        // preset properties are added on the way
        assertEquals("Android", event.getString("platform_type"))
    }

    /** A timer ended while paused counts only the time before the pause. */
    @Test
    fun timerEndedWhilePausedLeavesOutThePause() {
        PointerDataUtils.initDeviceInfo(app)
        val (latch, box) = capture()
        val timers = PointerTimerTracker.instance
        timers.trackTimerStart("video_paused")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        timers.trackTimerPause("video_paused")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Ended while still paused: only the 3 s before the pause count, and the 5 s paused
        // stretch is left out.
        timers.trackTimerEnd("video_paused", IPointerImpl("video_paused"))

        assertTrue(latch.await(10, TimeUnit.SECONDS))
        assertEquals(3.0, box[0]!!.getString("event_duration").toDouble(), 0.001)
    }

    /** Stored super properties are merged into committed events and win over the event's own value of the same name. */
    @Test
    fun superPropertiesMergeIntoCommittedEvents() {
        PointerDataUtils.initDeviceInfo(app)
        // The properties are stored into SharedPreferences without waiting, so the loop below
        // polls that file for up to ten seconds until the stored value is non-empty.
        PointerSuperProperties.instance.superProperties(JSONObject().put("role", "worker").put("city", "Chengdu"))
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10)
        while (SharedPreferencesUtil.getString(app, "pointConfig_file", "TYPE_PROPERTIES_PATH", "").isNullOrEmpty()
            && System.nanoTime() < deadline) {
            Thread.sleep(20)
        }
        val (latch, box) = capture()
        // The event's own CITY key differs from the stored city only in case, so the stored value
        // must replace it.
        PointerCommit.instance.emitter(IPointerImpl("enterRecruitmentDetails").addStringParam("CITY", "Beijing").addStringParam("pid", "7"))

        assertTrue(latch.await(10, TimeUnit.SECONDS))
        val event = box[0]!!
        assertEquals("worker", event.getString("role"))
        assertEquals("Chengdu", event.getString("city"))
        assertFalse("a key differing only in case is replaced, not doubled", event.has("CITY"))
        assertEquals("7", event.getString("pid"))
        // send_time is added on the way, so the copy must carry it.
        assertNotNull(event.optString("send_time", null))
    }

    @Test
    fun mergeReplacesKeysThatDifferOnlyInCase() {
        val dest = JSONObject().put("Page", "old").put("keep", 1)
        // The first object's "page" replaces dest's "Page" because the names differ only in case,
        // while "keep" comes through unchanged.
        val merged = AopUtils.mergeJSONObjectCheckRepeat(JSONObject().put("page", "new"), dest)
        assertEquals("new", merged.getString("page"))
        assertFalse(merged.has("Page"))
        assertEquals(1, merged.getInt("keep"))
    }
}
