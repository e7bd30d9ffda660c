package com.torlanex.workimpl.ui.workdetail

import android.content.Intent
import com.torlanex.jlongg.main.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import server.StandInServer

/**
 * The detail page's error paths: a pid it cannot read closes it at once with "招工信息已失效"; a
 * recruitment the backend no longer holds is told with the backend's message and nothing is shown.
 */
@RunWith(RobolectricTestRunner::class)
class WorkDetailErrorsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    private fun detailIntent(pid: String) = Intent(RuntimeEnvironment.getApplication(), WorkDetailActivity::class.java).putExtra("pid", pid)

    @Test
    fun aPidThePageCannotReadClosesIt() {
        val page = Robolectric.buildActivity(WorkDetailActivity::class.java, detailIntent("not-a-pid")).setup().get()
        // finish() first asks whether to show the resume guide (the backend keeps none here)
        waitFor { page.isFinishing }
        assertTrue(page.isFinishing)
        assertEquals("招工信息已失效", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRecruitmentTheBackendNoLongerHoldsIsToldAndNotShown() {
        val page = Robolectric.buildActivity(WorkDetailActivity::class.java, detailIntent("987654321")).setup().get()
        waitFor { ShadowToast.getTextOfLatestToast() == "招工信息不存在或已删除" }
        assertEquals("招工信息不存在或已删除", ShadowToast.getTextOfLatestToast())
        assertNull(page.mWorkProject)
        assertEquals("", page.mViewBinding.tvJobTitle.text.toString())
    }
}
