/*
 * Signs a user in, seeds two tally banners into CommonEndpoints, and opens the 记工 tab from the
 * launcher. It then watches the order of the dialogs that appear. The advert and the reminder
 * offer show first. The picture-only novel guide shows only after the advert is closed. Banners
 * added here are removed after each test.
 */
package com.torlanex.jlongg.account.ui.fragment

import android.app.Dialog
import android.view.View
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.dialog.DialogLeftRightBtnConfirm
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import org.junit.After
import org.junit.Assert.assertNull
import android.view.ViewGroup
import android.widget.ImageView
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import server.CommonEndpoints
import server.StandInServer

/** 记工 for a signed-in user: the prompts the backend's answers decide, the advert before the novel guide in the home's queue, and the daily reminder's offer. */
@RunWith(RobolectricTestRunner::class)
class RecordWorkPromptsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /**
     * Only banners whose position starts with tally- are removed, so entries added elsewhere
     * survive.
     */
    @After
    fun dropBanners() {
        // The banner list is locked because StandInServer reads it from its own thread while
        // answering.
        synchronized(CommonEndpoints.banners) { CommonEndpoints.banners.removeAll { it.position.startsWith("tally-") } }
    }

    private fun shown(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    @Test
    fun advertThenNovelGuideAndTheReminderOffer() {
        synchronized(CommonEndpoints.banners) {
            // The two positions separate the advert, tally-popup, from the novel guide,
            // tally-business-popup.
            CommonEndpoints.banners += CommonEndpoints.Banner(801, "tally-popup", 0, listOf(CommonEndpoints.Media(1, "http://img.standin.test/ad.png")))
            CommonEndpoints.banners += CommonEndpoints.Banner(802, "tally-business-popup", 0, listOf(CommonEndpoints.Media(2, "http://img.standin.test/novel.png")))
        }
        signInThroughLoginPage("13822260001")
        forgetEarlierViewModelFactory()
        val main = startFromLauncher()
        openTab(main, R.string.user_tab_record_account)

        // A dialog counts as the advert when its layout contains iv_advertise.
        fun advert() = shown().firstOrNull { it.findViewById<View>(com.jz.common.R.id.iv_advertise) != null }
        waitFor("the advert") { advert() != null }
        waitFor("the reminder's offer") { shown().any { it is DialogLeftRightBtnConfirm } }
        // The novel guide (a picture alone) waits in the queue behind the advert.
        fun novelGuide() = shown().firstOrNull { (it.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0))?.javaClass == ImageView::class.java }
        assertNull(novelGuide())
        // Closing the advert lets the queued novel guide show next.
        advert()!!.findViewById<View>(com.jz.common.R.id.iv_close).performClick()
        waitFor("the novel guide") { novelGuide() != null }
        assertNull(advert())
    }
}
