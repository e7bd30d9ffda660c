package com.daltato.pointer.sls

import android.os.Looper
import com.aliyun.sls.android.producer.LogProducerClient
import com.daltato.pointer.point.impl.IPointerImpl
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SLSLogTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /** Events sent to the log service before it is set up are kept, and delivered with the header (and their own time) once the backend's settings arrive. */
    @Test
    fun eventReachesTheLogServiceOnceItsSettingsArrive() {
        LogProducerClient.clearReceivedLogs()
        // sent in the first 10 s of uptime, when the settings are not fetched yet: kept with the time it was sent
        val sentAt = System.currentTimeMillis()
        IMasterSLSLogImpl().autoCommit(IPointerImpl("appStart"))
        Thread.sleep(1500)
        // the helper fetches its settings at most once in 10 s of uptime
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        SLSLogHelper.instance.registerSuperProperties(JSONObject().put("role", "worker"))
        IMasterSLSLogImpl().autoCommit(IPointerImpl("clickBoss").addStringParam("job_id", "42"))

        val deadline = System.nanoTime() + 15_000_000_000L
        while (LogProducerClient.getReceivedLogs().size < 2 && System.nanoTime() < deadline) Thread.sleep(50)
        val logs = LogProducerClient.getReceivedLogs()
        assertEquals(listOf("appStart_sls", "clickBoss_sls"), logs.map { it["event"] })
        assertEquals(sentAt.toDouble(), JSONObject(logs[0]["header"]!!).getLong("time").toDouble(), 1000.0)
        val log = logs[1]
        assertEquals("clickBoss_sls", log["event"])
        assertEquals("42", log["job_id"])
        assertEquals("jlongg-app", log["__project__"])
        assertEquals("app-event", log["__logstore__"])
        val header = JSONObject(log["header"]!!)
        assertEquals("worker", header.getString("role"))
        assertTrue(header.has("event_date"))
        assertTrue(SLSLogHelper.instance.hasStarted())
    }
}
