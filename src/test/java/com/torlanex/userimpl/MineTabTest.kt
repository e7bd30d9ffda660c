package com.torlanex.userimpl

import android.content.Intent
import android.widget.TextView
import com.jz.userimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.StandInServer

/** The mine tab of the launcher, for a user who signed in through the login page: the page shows the backend's profile. */
@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /**
     * androidx keeps the first Application its AndroidViewModelFactory was asked for (one per process
     * on a phone); Robolectric makes one per test, so an earlier test's would reach this page's view model.
     */
    @Before
    fun forgetEarlierApplication() {
        forgetEarlierViewModelFactory()
    }

    @Test
    fun mineTabShowsSignedInUser() {
        val phone = "13811120001"
        signInThroughLoginPage(phone)

        val intent = Intent(UclientApplication.getInstance(), AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
        val name = main.findViewById<TextView>(R.id.tv_name)
        val phoneView = main.findViewById<TextView>(R.id.tv_phone)
        waitFor { phoneView.text.contains("*****") }
        assertTrue(name.isShown)
        assertEquals("用户00...", name.text.toString())
        assertEquals("手机号 : 138*****001", phoneView.text.toString())
    }
}
