package com.torlanex.workimpl

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.jz.basic.databus.JgjDataBus
import com.jz.workimpl.R
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.sticky.StickyWorkActivity
import com.torlanex.workimpl.ui.sticky.navigationStickPage
import com.torlanex.workimpl.viewmodel.StickyRecruitmentPrivilegeViewmodel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.CommonEndpoints
import server.RecruitEndpoints
import server.StandInServer
import server.WorkRepoEndpoints

/** Sticking one's posted recruitment from the sticky page: paying leaves it unpaid; the user's annual package (the test's own grant) sticks it. */
@RunWith(RobolectricTestRunner::class)
class StickyWorkPageTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    @Before
    fun forgetEarlierApplication() {
        forgetEarlierViewModelFactory()
        // The data bus is a static of the test process: pages earlier tests left open still listen on it.
        (JgjDataBus::class.java.getDeclaredField("channels").apply { isAccessible = true }.get(JgjDataBus.instance()) as MutableMap<*, *>).clear()
    }

    /** Opens the sticky page for [pid] as the program does, and waits until it can be paid. */
    private fun openStickyPage(pid: Long): Pair<StickyWorkActivity, StickyRecruitmentPrivilegeViewmodel> {
        navigationStickPage(pid)
        val intent = shadowOf(UclientApplication.getInstance()).nextStartedActivity
        assertEquals(StickyWorkActivity::class.java.name, intent.component?.className)
        val page = Robolectric.buildActivity(StickyWorkActivity::class.java, intent).setup().get()
        val fragment = page.supportFragmentManager.findFragmentByTag("StickyRecruitmentFragment")!!
        val packages = ViewModelProvider(fragment).get(StickyRecruitmentPrivilegeViewmodel::class.java)
        waitFor { packages.buyInfoReadiedLive.value == true && packages.payAmountLive.value != null }
        return page to packages
    }

    @Test
    fun stickingAPostedRecruitmentStaysUnpaidUntilTheUserHoldsTheAnnualPackage() {
        val phone = "13811130041"
        signInThroughLoginPage(phone)
        val pid = postRecruitment(phone, "成都高新区厂房招电工3名，日结", workType = "106")
        WorkRepoEndpoints.stickyPrivileges.add(JsonObject().apply {
            addProperty("name", "置顶1天"); addProperty("hours", 24); addProperty("originPrice", 1200); addProperty("recommend", 1)
        })
        WorkRepoEndpoints.stickyNotes = "购买即同意《吉工家增值服务协议》"

        val (page, packages) = openStickyPage(pid)
        assertEquals(pid.toInt(), packages.selectedRecruitmentLive.value?.pid)
        assertEquals(1200L, packages.payAmountLive.value?.cash)
        page.findViewById<View>(R.id.bt_pay_for_sticky).performClick()
        waitFor { synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.any { it.user == phone } } }
        val order = synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.single { it.user == phone } }
        assertTrue(order.params["custom_param"]!!.contains("\"pid\":$pid"))
        assertFalse(order.paid)
        assertFalse(page.isFinishing)

        RecruitEndpoints.grantPaid(phone)
        synchronized(WorkRepoEndpoints.annualStickyUses) { WorkRepoEndpoints.annualStickyUses[phone] = 1 }
        val (again, packagesAgain) = openStickyPage(pid)
        assertEquals(1, packagesAgain.payAmountLive.value?.annualConsumeNum)
        again.findViewById<View>(R.id.bt_pay_for_sticky).performClick()
        waitFor { again.isFinishing }
        assertTrue(again.isFinishing)
        assertEquals(1, synchronized(CommonEndpoints.orders) { CommonEndpoints.orders.count { it.user == phone } })
    }
}
