package com.torlanex.userimpl

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.jz.userimpl.R
import com.torlanex.jlongg.main.openListedRecruitment
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.new_base_ui.activity.ContactRecordActivity
import com.torlanex.jlongg.new_base_ui.fragment.ContactRecordMeFragment
import com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer
import com.torlanex.userimpl.widget.UserNumberInfoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.CommonEndpoints
import server.FindsideEndpoints
import server.StandInServer
import server.WorkEndpoints

/**
 * The mine tab of the launcher, for a user who signed in through the login page: the page shows the backend's profile,
 * and its counts are the beans the user holds, the recruitments collected and those contacted.
 */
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

    @Test
    fun theCountsAreTheBeansLeftTheCollectionsAndTheContacts() {
        val description = "绵阳涪城区厂房招焊工三名，日结"
        val pid = postRecruitment("13900000121", description, linkman = "吴老板")
        synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(94, 1, 0, "建筑"), FindsideEndpoints.node(9401, 2, 94, "泥工")) }
        synchronized(FindsideEndpoints.hotWorkTypeIds) { FindsideEndpoints.hotWorkTypeIds += 9401L }
        val phone = "13811120002"
        signInThroughLoginPage(phone)
        CommonEndpoints.grantBeans(phone, 3)

        // from the find-work list, the recruitment's detail: collected, then called (a bean)
        val main = startFromLauncher()
        val detail = openListedRecruitment(main, description)
        waitFor("the detail's buttons", 20_000) { detail.mViewBinding.clCallLayout.visibility == View.VISIBLE }
        detail.mViewBinding.ivDetailOtherCollect.performClick()
        waitFor("the collection kept") { synchronized(WorkEndpoints.jobs) { WorkEndpoints.favorites.values.any { pid in it } } }
        detail.mViewBinding.clCallLayout.performClick()
        waitFor("the call's contact kept", 20_000) { synchronized(WorkEndpoints.contacts) { WorkEndpoints.contacts[pid].orEmpty().isNotEmpty() } }
        detail.finish()

        // 我的: 开工豆 what is left, 收藏 1, 联系记录 1
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        fun count(id: Int) = main.findViewById<UserNumberInfoView>(id).getContent().toString()
        waitFor("the counts") { count(R.id.univ_collects) == "1" }
        assertEquals("2", count(R.id.univ_kaigongbean))
        assertEquals("1", count(R.id.univ_contact_record))
        // 联系记录 → 我联系过的: the recruitment called, to be evaluated
        main.findViewById<View>(R.id.univ_contact_record).performClick()
        val records = Robolectric.buildActivity(ContactRecordActivity::class.java, nextStarted(ContactRecordActivity::class.java)).setup().get()
        records.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.view_pager).currentItem = 1
        fun row(): View? = records.supportFragmentManager.fragments.filterIsInstance<ContactRecordMeFragment>().firstOrNull()?.view
            ?.findViewById<CommonRefreshLayoutContainer>(R.id.common_refresh_view)?.recyclerView?.also { layOut(it) }?.findViewHolderForAdapterPosition(0)?.itemView
        waitFor("the contact record") { row()?.findViewById<View>(R.id.tv_evaluate)?.visibility == View.VISIBLE }
    }
}
