package com.torlanex.workimpl.ui.addressselector

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jz.common.utils.CommonLocationInfo
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.scaffold.edittext.CommonSearchEditTextContainer
import com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.endChat
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.freshSocketManager
import com.torlanex.jlongg.main.keepWorkTypeTree
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.onScreen
import com.torlanex.jlongg.main.openPaidChat
import com.torlanex.jlongg.main.pickSpecialties
import com.torlanex.jlongg.main.postToStandIn
import com.torlanex.jlongg.main.resultReaches
import com.torlanex.jlongg.main.touchRow
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.main.workTypeNode
import com.torlanex.messageimpl.ui.customview.CustomInputMessageView
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.ui.addressselector.adapter.AddressSelectorAdapter
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.ArchitectureModifyRecruitActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.ArchitectureRecruitResultActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.PublishRecruitmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.CommonEndpoints
import server.MessageEndpoints
import server.PlaceEndpoints
import server.StandInServer
import server.WorkEndpoints
import java.net.URLEncoder

/**
 * The address page (/common/address/new_select) from the program's start: a place searched on it (the input tips
 * from the places the stand-in holds, in the city it opens on) goes to the publish form, the change form and a chat.
 */
@RunWith(RobolectricTestRunner::class)
class AddressPageTest {

    /**
     * Runs before every test, so each test starts from a fresh backend, view-model factory and
     * socket manager rather than from what an earlier test left behind.
     */
    @Before
    fun before() {
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
        freshSocketManager()
        synchronized(CommonEndpoints.cities) {
            // Each City gives its own code, then its parent's code: both districts hang under
            // 510100, which hangs under 510000, which hangs under root "1".
            CommonEndpoints.cities += listOf(CommonEndpoints.City("510000", "1", "四川", "四川省"), CommonEndpoints.City("510100", "510000", "成都", "成都市"),
                CommonEndpoints.City("510104", "510100", "锦江区"), CommonEndpoints.City("510107", "510100", "武侯区"))
        }
        synchronized(PlaceEndpoints.places) {
            // Each place gives its name, district address, district code, longitude, latitude and
            // street. 天府软件园 holds both 软件 and 天府, 春熙路步行街 holds 春熙, and neither holds 机场; the
            // searches below depend on this.
            PlaceEndpoints.places += listOf(PlaceEndpoints.Place("天府软件园", "四川省成都市武侯区", "510107", 104.06, 30.54, "天府大道中段"),
                PlaceEndpoints.Place("春熙路步行街", "四川省成都市锦江区", "510104", 104.08, 30.66, "春熙路"))
        }
        // the phone located in 成都 (the page's city when the caller has no place yet)
        CommonLocationInfoUtil.saveGpsLocationInfo(CommonLocationInfo(provinceCode = "510000", provinceName = "四川省", cityCode = "510100",
            cityName = "成都市", hometownCode = "510104", hometownName = "锦江区", street = "红星路", streetNum = "1号", latitude = 30.65, longitude = 104.08))
    }

    @After
    fun after() {
        // Cities and places are cleared entirely. Jobs are removed only for phones starting with
        // 1381118, which matches the three phones these tests use, so other jobs in the shared
        // list stay.
        synchronized(CommonEndpoints.cities) { CommonEndpoints.cities.clear() }
        synchronized(PlaceEndpoints.places) { PlaceEndpoints.places.clear() }
        synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.removeAll { it.phone.startsWith("1381118") } }
        endChat()
    }

    /** The address page the caller started. */
    private fun addressPage() = Robolectric.buildActivity(WorkSearchAddressActivity::class.java, nextStarted(WorkSearchAddressActivity::class.java)).setup().get()

    /** [word] typed in the page's search field: the places it lists once the stand-in answered it. */
    private fun search(page: WorkSearchAddressActivity, word: String, vararg expected: String): RecyclerView {
        // Setting the field's text is what starts the page's search; the EditText sits inside the
        // search container and is reached through it.
        page.findViewById<CommonSearchEditTextContainer>(R.id.search_address_container).editText.setText(word)
        val list = page.findViewById<CommonRefreshLayoutContainer>(R.id.refresh_address_container).recyclerView
        val asked = "keywords=" + URLEncoder.encode(word, "UTF-8")
        // Both conditions are needed. A list that only matches expected could still be showing the
        // previous word's results when two words give the same titles, as 软件 and 软件园 do. With no
        // expected titles, the wait ends on an empty adapter once the request has been seen.
        waitFor("the places for $word", stepMs = 100) {
            StandInServer.shared.exchanges().any { it.url.contains("v3/assistant/inputtips") && it.url.contains(asked) } &&
                (list.adapter as AddressSelectorAdapter).dataList.map { it.title } == expected.toList()
        }
        return list
    }

    /** The place [title] tapped on the page's list: the page answers it and closes. */
    private fun pick(page: WorkSearchAddressActivity, list: RecyclerView, title: String) {
        // firstOrNull picks the first laid-out row whose tv_title equals the title, so among
        // duplicate titles the topmost is tapped.
        val row = onScreen(page) { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_title).text.toString() == title } }
        touchRow(list, row)
        // Picking a place hands it back to the caller and closes the page at once, so the test
        // checks isFinishing right after the touch without waiting.
        assertTrue(page.isFinishing)
    }

    @Test
    fun aPostIsPublishedAtAPlaceFoundBySearch() {
        val app = UclientApplication.getInstance()
        val phone = "13811180001"
        // Each node gives its code, its depth, its parent's code and its name. Only 建筑 › 木工 › 模板木工
        // exists, which is all pickSpecialties needs below.
        keepWorkTypeTree(workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"), workTypeNode(811, 3, 81, "模板木工"))
        // Location permission is granted before the publish form opens; its tv_location is
        // asserted below to show the saved GPS address.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        signInThroughLoginPage(phone)
        // mine tab → 职位管理 → 发布新岗位 → 工作地点
        val main = Robolectric.buildActivity(AppMainActivity::class.java, Intent(app, AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)).setup().get()
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, nextStarted(MyRecruitActivity::class.java)).setup().get()
        fun tab() = mine.mParentFragment.fragments.getOrNull(mine.findViewById<ViewPager2>(R.id.vp_recruit).currentItem)?.view
        // The tab's fragment is created later under the ViewPager2, so its publish button is
        // waited for before the tap.
        waitFor { tab()?.findViewById<View>(R.id.tv_publish_middle) != null }
        tab()!!.findViewById<View>(R.id.tv_publish_middle).performClick()
        val publish = Robolectric.buildActivity(PublishRecruitmentActivity::class.java, nextStarted(PublishRecruitmentActivity::class.java)).setup().get()
        val form = publish.getCurrentFragment()!!.requireView()
        val address = form.findViewById<View>(R.id.pr_address).findViewById<TextView>(R.id.tv_address)
        // the phone's place (no point of interest there) is offered as it is
        assertEquals("成都市锦江区红星路1号", form.findViewById<TextView>(R.id.tv_location).text.toString())
        // Tapping the address row starts WorkSearchAddressActivity, which addressPage then builds
        // from the started intent.
        address.performClick()

        // the page opens on the phone's city; one place holds the word, none the other
        val page = addressPage()
        // No place has been chosen yet, so the page takes the saved GPS city and shows it by the
        // short name of the seeded City.
        assertEquals("成都", page.findViewById<TextView>(R.id.tv_current_city).text.toString())
        search(page, "软件", "天府软件园")
        // 机场 matches no seeded place, so this call waits for the request and an empty list. Its
        // result is not needed.
        search(page, "机场")
        // The decor view is laid out so the empty tip's view state is settled before isShown is
        // read.
        layOut(page.window.decorView)
        assertTrue(page.findViewById<View>(R.id.tv_empty_tips).isShown)
        // The picked place returns to the form as city, district and name: 成都市 + 武侯区 + 天府软件园.
        pick(page, search(page, "软件园", "天府软件园"), "天府软件园")
        assertEquals("成都市武侯区天府软件园", address.text.toString())

        form.findViewById<View>(R.id.pr_work_type).findViewById<View>(R.id.tv_work_type).performClick()
        pickSpecialties(publish, "木工", "模板木工")
        form.findViewById<EditText>(R.id.et_job_describe).setText("天府软件园工地招模板木工3名，包住")
        form.findViewById<View>(R.id.tv_publish_button).performClick()
        // The result page starting is the sign that the publish request succeeded.
        nextStarted(ArchitectureRecruitResultActivity::class.java)
        // single fails if this phone has no job or more than one.
        val job = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.single { it.phone == phone } }
        // The job keeps the picked place's district code 510107 and its coordinates, not the GPS
        // district 510104.
        assertEquals(Triple("510107", "天府软件园", 104.06 to 30.54), Triple(job.cityCode, job.address, job.location))
    }

    @Test
    fun aPostIsMovedToAnotherPlaceOnTheChangeForm() {
        val app = UclientApplication.getInstance()
        val phone = "13811180002"
        keepWorkTypeTree(workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"), workTypeNode(811, 3, 81, "模板木工"))
        signInThroughLoginPage(phone)
        // The recruitment is published through the repository rather than the form; its id is read
        // from the response's work_info.
        val pid = PublishRecruitmentRepository.publishRecruitment(
            pro_description = "春熙路工地招模板木工3名，包住", telphone = phone, address_code = "510104",
            address = "春熙路步行街", work_type = "811", pro_location = "104.08,30.66",
        ).blockingFirst().data!!.work_info.id
        assertEquals(0, WorkerListRepository.setFullTagStatus(pid.toString(), 0).blockingFirst().code)
        // mine tab → 职位管理 → the full recruitment's 修改 → 工作地点
        val main = Robolectric.buildActivity(AppMainActivity::class.java, Intent(app, AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)).setup().get()
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // row() looks the fragment and child up again on every call, because the pager's fragment
        // and the list's rows may not exist yet at the first calls.
        fun row() = mine.mParentFragment.fragments.getOrNull(mine.findViewById<ViewPager2>(R.id.vp_recruit).currentItem)
            ?.view?.findViewById<RecyclerView>(R.id.rv_common)?.getChildAt(0)
        waitFor { row()?.findViewById<View>(R.id.tv_modify)?.isShown == true }
        row()!!.findViewById<View>(R.id.tv_modify).performClick()
        val change = Robolectric.buildActivity(ArchitectureModifyRecruitActivity::class.java, nextStarted(ArchitectureModifyRecruitActivity::class.java)).setup().get()
        val address = change.findViewById<View>(R.id.pl_address).findViewById<TextView>(R.id.tv_address)
        // The change form loads the recruitment's current place from the backend, so the test
        // waits for it before opening the address page.
        waitFor { address.text.contains("春熙路步行街") }
        address.performClick()

        val page = addressPage()
        // 天府 matches only 天府软件园 among the seeded places.
        pick(page, search(page, "天府", "天府软件园"), "天府软件园")
        assertEquals("成都市武侯区天府软件园", address.text.toString())
        change.findViewById<View>(R.id.tv_publish_button).performClick()
        // The change form closes once the backend has accepted the edit.
        waitFor { change.isFinishing }
        val job = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.single { it.phone == phone } }
        // The same pid, together with single, shows that the existing recruitment was edited
        // rather than a second one created.
        assertEquals(pid.toLong(), job.pid)
        assertEquals(Triple("510107", "天府软件园", 104.06 to 30.54), Triple(job.cityCode, job.address, job.location))
    }

    @Test
    fun aPlaceIsSentInAChatAndShownAsAPlaceOnBothSides() {
        // Opens a chat for this phone with the other user 9681.
        val chat = openPaidChat("13811180003", 9681, "冯师傅", "工地在哪")
        val input = chat.findViewById<CustomInputMessageView>(com.jz.messageimpl.R.id.customInputMessageView)
        // The more panel has to be opened so that its location button becomes reachable.
        input.moreSwitch.performClick()
        chat.findViewById<View>(com.jz.messageimpl.R.id.btn_location).performClick()
        val page = addressPage()
        pick(page, search(page, "春熙", "春熙路步行街"), "春熙路步行街")
        // Hands the address page's result to the chat, which then sends the place.
        resultReaches(chat, page)

        // kept at the backend as the user's place message: where, its name, its district and street
        val kept = { synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.flatMap { it.messages }.lastOrNull { it.type == "locationMsg" } } }
        waitFor("the place kept by the backend") { kept() != null }
        val data = kept()!!.data!!.asJsonObject
        // sub_title joins the district and street with a dot, so 锦江区 and 春熙路 give 锦江区.春熙路.
        // long_lat is longitude,latitude, as seeded.
        assertEquals(listOf("104.08,30.66", "春熙路步行街", "锦江区.春熙路"), listOf("long_lat", "title", "sub_title").map { data.get(it).asString })
        // the other side answers with the same place: both shown as places
        val group = synchronized(MessageEndpoints.conversations) { MessageEndpoints.conversations.first { it.beUid == 9681L }.groupId }
        postToStandIn("standin/chat/message", mapOf("group_id" to group, "from_uid" to 9681, "msg_type" to "locationMsg",
            "data" to mapOf("long_lat" to "104.08,30.66", "title" to "春熙路步行街", "sub_title" to "锦江区.春熙路")))
        val list = chat.findViewById<RecyclerView>(com.jz.messageimpl.R.id.rvConversation)
        fun shown(box: Int, text: Int) = (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<View>(box)?.visibility == View.VISIBLE }.map { it.findViewById<TextView>(text).text.toString() }
        waitFor("both places shown") {
            // Layout runs inside the wait because the incoming message adds a row after earlier
            // layouts. The sent place must show in the right-hand map box and the received one in
            // the left-hand box, exactly once each.
            layOut(list)
            shown(com.jz.messageimpl.R.id.cv_detail_map_right, com.jz.messageimpl.R.id.tvRightMap) == listOf("[位置] 春熙路步行街") &&
                shown(com.jz.messageimpl.R.id.cv_detail_map_left, com.jz.messageimpl.R.id.tvLeftMap) == listOf("[位置] 春熙路步行街")
        }
    }
}
