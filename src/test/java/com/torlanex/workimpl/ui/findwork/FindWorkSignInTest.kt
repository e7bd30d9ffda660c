package com.torlanex.workimpl.ui.findwork

import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkChildFragment
import com.torlanex.workimpl.ui.findwork.fragment.FindWorkHomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.FindsideEndpoints
import server.StandInServer

/** The find-work tab across a sign-in: the visitor's list gives way to the signed-in user's. */
@RunWith(RobolectricTestRunner::class)
class FindWorkSignInTest {

    /** Job: a visitor's list ends in 登录后查看更多; once the user signs in, the tab reloads as the signed-in user's (no visitor end). */
    @Test
    fun signingInReloadsTheListAsTheSignedInUsers() {
        StandInServer.startForApp()
        synchronized(FindsideEndpoints.workTypeTree) {
            FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(94, 1, 0, "建筑"), FindsideEndpoints.node(9401, 2, 94, "木工"))
        }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { FindsideEndpoints.hotWorkTypeIds += 9401L }
        postRecruitment("13900000091", "眉山东坡区工地招木工两名，包吃住")

        val main = startFromLauncher()
        val home = main.supportFragmentManager.findFragmentByTag(AppMainActivity.TAB_FIND_WORK) as FindWorkHomeFragment
        fun page() = home.childFragmentManager.fragments.filterIsInstance<FindWorkChildFragment>().firstOrNull { it.isResumed }
        fun rows() = page()?.mWorkListAdapter?.data.orEmpty()
        // the visitor's list: the rows, then the sign-in tip (layout 6)
        waitFor("the visitor's list", stepMs = 50) { rows().any { it.work_info != null } && rows().any { it.layout_type == 6 } }
        val visitorPage = page()

        signInThroughLoginPage("13900000092")
        waitFor("the signed-in user's list", stepMs = 100) {
            page().let { it != null && it !== visitorPage } && rows().any { it.work_info != null }
        }
        assertNotSame(visitorPage, page())
        assertEquals(emptyList<Int>(), rows().filter { it.layout_type == 6 }.map { it.layout_type })
        assertEquals(listOf("眉山东坡区工地招木工两名，包吃住"), rows().mapNotNull { it.work_info?.pro_description })
    }
}
