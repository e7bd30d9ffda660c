package com.torlanex.userimpl

import android.view.View
import com.google.gson.JsonObject
import com.jz.common.mamanger.UserManager
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.waitFor
import com.torlanex.workimpl.ui.activity.ChooseRolePlanBActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.ApiRequest
import server.StandInServer

/** The mine tab's role switch: the role page's choice goes to the backend with the user's session and is kept there. */
@RunWith(RobolectricTestRunner::class)
class RoleSwitchTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    @Before
    fun forgetEarlierApplication() {
        // Same reset as in the mine tab test, so this page's view model gets this test's
        // Application.
        forgetEarlierViewModelFactory()
    }

    private fun backendRole(phone: String): Int = StandInServer.shared.routes.find("GET", "service/user/self/info")!!.handler.handle(
        ApiRequest("GET", StandInServer.HOST, "service/user/self/info", emptyMap(), emptyMap(), emptyMap(), JsonObject(), phone)
    )!!.asJsonObject.get("role").asInt

    /**
     * Taps the switch, builds the role page from the intent it started, taps the choice view, then
     * polls until the local role equals role.
     */
    private fun choose(main: AppMainActivity, choice: Int, role: Int) {
        main.findViewById<View>(com.jz.userimpl.R.id.tv_switch_role).performClick()
        val page = Robolectric.buildActivity(ChooseRolePlanBActivity::class.java, nextStarted(ChooseRolePlanBActivity::class.java)).setup().get()
        page.findViewById<View>(choice).performClick()
        waitFor("role $role kept") { UserManager.getUserRole() == role }
    }

    @Test
    fun employerAndBack() {
        val phone = "13822250001"
        signInThroughLoginPage(phone)
        val main = Robolectric.buildActivity(AppMainActivity::class.java).setup().get()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        // cl_boss is expected to give role 2 and cl_work role 1; each backend check runs only
        // after the local role has changed.
        choose(main, com.jz.workimpl.R.id.cl_boss, 2)
        assertEquals(2, backendRole(phone))
        choose(main, com.jz.workimpl.R.id.cl_work, 1)
        assertEquals(1, backendRole(phone))
    }
}
