package com.jz.meerkat

import android.util.Log
import com.jz.meerkat.model.bean.MeerkatMap

/**
 * The app's own event tracker. Events are kept in a bounded local queue; they are handed on
 * (logged here, there being no collection endpoint in this build) only once upload is enabled,
 * which the app does after the user has accepted the privacy policy. Events recorded before that
 * wait in the queue.
 */
object Meerkat {
    private const val TAG = "Meerkat"
    private const val MAX_QUEUE = 500

    /** What the tracker knows about the app and its user; filled in at start and at login. */
    class AppInfo {
        @Volatile var userId: String? = null
        @Volatile var uuid: String? = null
            private set
        @Volatile var channel: String? = null
        @Volatile var versionName: String? = null

        fun setUserId(userId: String?): AppInfo = apply { this.userId = userId }
        fun setUuid(uuid: String?): AppInfo = apply { this.uuid = uuid }
        fun setChannel(channel: String?): AppInfo = apply { this.channel = channel }
        fun setVersionName(versionName: String?): AppInfo = apply { this.versionName = versionName }
    }

    /** One recorded event. */
    data class Event(val name: String, val params: Map<String, Any?>, val realtime: Boolean, val time: Long)

    private val appInfo = AppInfo()
    private val queue = ArrayDeque<Event>()
    private val sent = ArrayDeque<Event>()

    @Volatile
    private var enableUpload = false

    @JvmStatic
    fun getAppInfo(): AppInfo = appInfo

    /** The same object as [getAppInfo], named for the code that fills it in. */
    @JvmStatic
    fun configAppInfo(): AppInfo = appInfo

    /** Upload stays off until the privacy policy is accepted; turning it on flushes the queue. */
    @JvmStatic
    fun setEnableUpload(enable: Boolean) {
        enableUpload = enable
        if (enable) flush()
    }

    @JvmStatic
    fun isEnableUpload(): Boolean = enableUpload

    @JvmStatic
    fun onEvent(name: String, params: Map<String, Any?>?) = record(name, params, false)

    /** Like [onEvent], for events the app wants delivered at once rather than batched. */
    @JvmStatic
    fun onEventRealtime(name: String, params: Map<String, Any?>?) = record(name, params, true)

    /** The events handed on so far, oldest first (bounded). */
    @JvmStatic
    fun sentEvents(): List<Event> = synchronized(this) { sent.toList() }

    /** The events waiting for upload to be enabled. */
    @JvmStatic
    fun pendingEvents(): List<Event> = synchronized(this) { queue.toList() }

    private fun record(name: String, params: Map<String, Any?>?, realtime: Boolean) {
        val event = Event(name, LinkedHashMap(params ?: MeerkatMap()), realtime, System.currentTimeMillis())
        synchronized(this) {
            queue.addLast(event)
            while (queue.size > MAX_QUEUE) queue.removeFirst()
        }
        if (enableUpload) flush()
    }

    private fun flush() {
        val batch = synchronized(this) { queue.toList().also { queue.clear() } }
        for (e in batch) {
            try {
                Log.d(TAG, "${e.name} ${e.params}")
            } catch (_: RuntimeException) {
                // android.util.Log is absent on a plain JVM; the event is still counted as sent.
            }
            synchronized(this) {
                sent.addLast(e)
                while (sent.size > MAX_QUEUE) sent.removeFirst()
            }
        }
    }
}
