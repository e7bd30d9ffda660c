package com.daltato.pointer.exposure

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.daltato.pointer.exposure.nested.NestedExposureManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ExposureTest {

    private class Items(private val count: Int, private val itemHeight: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(View(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun getItemCount() = count
    }

    private val provider = object : ExposureDataProvider {
        override fun ignoreItem(position: Int) = position == 0
        override fun getUUID(position: Int) = "job-$position"
        override fun getEventName(position: Int) = "liveListDisplay"
        override fun getExposureData(position: Int, eventName: String, itemView: View): JSONObject =
            JSONObject().put("job_id", "job-$position").put("position", position)
    }

    @Before
    fun setUp() {
        AppLog.resetForTest()
        AppLog.init(RuntimeEnvironment.getApplication(), InitConfig("10001", "test"))
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun reportedIds() = AppLog.getReceivedEvents()
        .filter { it.getString("event") == "liveListDisplay" }
        .map { it.getJSONObject("params").getString("job_id") }

    private fun listOnScreen(itemCount: Int, itemHeight: Int, exposureTime: Int): Pair<RecyclerView, ExposureManager> {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        val root = FrameLayout(activity)
        root.addView(rv, FrameLayout.LayoutParams(480, 1000))
        activity.setContentView(root)
        val manager = ExposureManager(rv, provider, exposureTime = exposureTime)
        activity.lifecycle.addObserver(manager)
        rv.adapter = Items(itemCount, itemHeight)
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 1000)
        idle(0)
        return rv to manager
    }

    /** Job: a list item is reported once it has been shown longer than the exposure time (wall-clock ms). */
    @Test
    fun shownItemIsReportedAfterTheExposureTime() {
        val (_, manager) = listOnScreen(itemCount = 3, itemHeight = 200, exposureTime = 300)
        Thread.sleep(600)
        manager.sync()
        // item 0 is ignored by the provider; 1 and 2 were on screen for 0.6 s
        assertEquals(listOf("job-1", "job-2"), reportedIds())
    }

    /** Shown for less than the threshold: nothing; a click reports the item at once. */
    @Test
    fun shortExposureIsNotReportedButAClickIs() {
        val (_, manager) = listOnScreen(itemCount = 3, itemHeight = 200, exposureTime = 2000)
        manager.uploadOnItemClick(2)
        assertEquals(listOf("job-2"), reportedIds())
        manager.sync()
        assertEquals("job-1 was shown for far less than 2 s", listOf("job-2"), reportedIds())
    }

    /** Once a round is settled, the first screen of the next load counts from 1 s instead of the exposure time. */
    @Test
    fun afterSyncTheFirstScreenNeedsOnlyOneSecond() {
        val (rv, manager) = listOnScreen(itemCount = 3, itemHeight = 200, exposureTime = 5000)
        manager.sync()
        assertTrue(reportedIds().isEmpty())
        rv.adapter = Items(3, 200)
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 1000)
        idle(0)
        Thread.sleep(1300)
        manager.sync()
        assertEquals(listOf("job-1", "job-2"), reportedIds())
    }

    /** Nested lists: an inner item counts only while it lies in the outer list's visible range. */
    @Test
    fun nestedItemsCountOnlyWithinTheOuterRange() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val inner = RecyclerView(activity)
        inner.layoutManager = LinearLayoutManager(activity)
        inner.adapter = Items(3, 100)
        inner.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        inner.layout(0, 0, 480, 300)

        val nested = NestedExposureManager(provider, exposureTime = 300)
        nested.onAttachedToRecyclerView(inner)
        // the outer list shows [200, 1200) from 200 px down; stacked from 850, the inner items lie
        // (with that offset) at 1050, 1150 and 1250: the first two are in range, the third is not
        nested.updateGroupShowRange(200, 1200, 200)
        nested.updateGroupOffset(inner, 850, 1150)
        Thread.sleep(600)
        // the outer list scrolls 1000 px back: every inner item leaves the range and shown ones are settled
        nested.onGroupScroll(-1000)
        nested.onGroupScrollFinish()
        // item 0 is ignored by the provider, item 2 was never in range
        assertEquals(listOf("job-1"), reportedIds())
        assertTrue(AppLog.getReceivedEvents().all { it.getJSONObject("params").has("position") })
    }
}
