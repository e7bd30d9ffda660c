/*
 * Puts the join-group streamer into a bare activity and checks its text. A tap on its body must
 * both start an H5 page and call the go-look listener. The close icon must call only its own
 * listener.
 */
package com.jz.common.widget

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jz.common.R
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.common.widget.streamer.JoinNativeGroupBannerForWorkWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The streamer above the job list: it shows its invitation and opens the join page or closes. */
@RunWith(RobolectricTestRunner::class)
class StreamerBannerTest {

    @Test
    fun joinGroupStreamerShowsItsItemAndOpensThePage() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val banner = JoinNativeGroupBannerForWorkWorker(activity)
        activity.setContentView(banner)
        // Counters for the two listeners; the final assert expects exactly one call each.
        var lookedAt = 0
        var closed = 0
        banner.setOnClickGoLookListener { lookedAt++ }
        banner.setOnClickCloseListener { closed++ }

        assertEquals("加入本地群·和更多牛人交流", banner.findViewById<TextView>(R.id.iv_text).text.toString())
        banner.findViewById<View>(R.id.cl_parent_join_native_group).performClick()
        // nextStartedActivity takes the intent off Robolectric's queue, so it is read only once
        // here.
        val page = shadowOf(activity).nextStartedActivity
        @Suppress("DEPRECATION")
        val params = page.getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!
        assertTrue(params.h5Url, params.h5Url!!.endsWith("wechat/group/native"))
        banner.findViewById<View>(R.id.iv_native_group_close).performClick()
        // Comparing the two counts as a pair checks both listeners at once.
        assertEquals(1 to 1, lookedAt to closed)
    }
}
