package com.torlanex.jlongg.main.service

import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/**
 * The signed-in user's profile (service/user/self/info): each fetch keeps it and tells the app's functions whether
 * the worker card is published (AppFuncCompatService.cvPublished), which must not fetch it again.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileFetchTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    @Test
    fun theMineTabFetchesTheProfileAFewTimesNotInALoop() {
        signInThroughLoginPage("13811130101")
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        val until = System.currentTimeMillis() + 3_000
        waitFor("three seconds") { System.currentTimeMillis() > until }
        val fetched = StandInServer.shared.exchanges().count { it.url.contains("service/user/self/info") }
        assertTrue("fetched $fetched times", fetched in 1..10)
    }
}
