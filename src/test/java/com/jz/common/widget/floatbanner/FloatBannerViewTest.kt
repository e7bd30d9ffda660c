/*
 * Runs FloatBannerView against the banner list of StandInServer. Setup rewrites the API base URL,
 * signs in user 301 and puts three test banners under positions of their own. load builds a fresh
 * view in a fresh activity and waits until banners arrive. Each shown banner's close icon carries
 * its position as tag, which positions() reads to get the order on screen. The closed state must
 * outlive the view, since a second load in a new activity still leaves the closed banner out.
 */
package com.jz.common.widget.floatbanner

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jz.basic.network.ApiManager
import com.jz.common.R
import com.jz.common.mamanger.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.CommonEndpoints
import server.StandInServer

/**
 * The float banners of a page (two positions, as the find-worker page asks for them): the
 * backend's banners show in the order of the positions asked for, one without a picture stays
 * out, and a banner the user closed stays closed on the next page.
 */
@RunWith(RobolectricTestRunner::class)
class FloatBannerViewTest {

    @Before
    fun pointAtStandIn() {
        StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        UserManager.saveLoginUser("301")
        // The list is changed under its own lock. removeAll first drops any test-float entries
        // left by an earlier test, so each test position holds exactly one banner.
        synchronized(CommonEndpoints.banners) {
            CommonEndpoints.banners.removeAll { it.position.startsWith("test-float") }
            CommonEndpoints.banners += CommonEndpoints.Banner(11, "test-float-a", 3, listOf(CommonEndpoints.Media(111, "https://img.standin.test/a.png")))
            CommonEndpoints.banners += CommonEndpoints.Banner(12, "test-float-b", 3, listOf(CommonEndpoints.Media(121, "https://img.standin.test/b.gif")))
            // Banner c is the one the second test expects to stay out.
            CommonEndpoints.banners += CommonEndpoints.Banner(13, "test-float-c", 3, listOf(CommonEndpoints.Media(131, "")))
        }
    }

    @After
    fun resetApi() = ApiManager.setBaseUrlMapper(null)

    private fun load(positions: String): FloatBannerView {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val view = FloatBannerView(activity)
        activity.setContentView(view)
        view.initFloatBannerData(positions, "/find/worker")
        // Polls at most 100 rounds of 50 ms, about five seconds, because the reply arrives off the
        // main thread; it stops at the first child. If none ever comes, the view is returned empty
        // and the asserts fail.
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (view.childCount > 0) break
            Thread.sleep(50)
        }
        // One more idle lets the remaining banners be added after the first one.
        shadowOf(Looper.getMainLooper()).idle()
        return view
    }

    /**
     * Maps each child to the tag on its close icon, in child order.
     */
    private fun FloatBannerView.positions() = (0 until childCount).map { getChildAt(it).findViewById<View>(R.id.iv_float_close).tag }

    @Test
    fun bannersShowInThePositionsOrderAndAClosedOneStaysClosed() {
        // b is asked for before a, though a was added to the server first, so the shown order
        // follows the positions string.
        val view = load("test-float-b,test-float-a")
        assertEquals(listOf("test-float-b", "test-float-a"), view.positions())

        view.getChildAt(0).findViewById<View>(R.id.iv_float_close).performClick()
        assertEquals(listOf("test-float-a"), view.positions())
        // The closed banner b is left out even in a new activity and view, with b named in the
        // positions.
        assertEquals(listOf("test-float-a"), load("test-float-a,test-float-b").positions())
    }

    @Test
    fun aBannerWithoutAPictureStaysOut() {
        assertEquals(listOf("test-float-a"), load("test-float-c,test-float-a").positions())
    }
}
