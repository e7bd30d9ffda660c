/*
 * Drives the publishing side of the app through its real screens under Robolectric, then checks
 * what reached the backend that StandInServer starts, either in its endpoint stores
 * (WorkEndpoints.jobs, PublishingEndpoints, WorkFindEndpoints) or in the exchanges it recorded.
 * openPublishPage and pickWorkTypeAndPlace bring a signed-in user to a filled publish form.
 * keptDraft and direct route-handler calls put posts on the backend without the form, and
 * myRecruitRow then finds those posts in the 职位管理 lists. The endpoint stores are static and shared
 * between tests, so every change to them is made under a lock on the store itself, and
 * forgetAnswers empties them after each test.
 */
package com.torlanex.workimpl

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jz.common.city.CitySelectorDialog
import com.jz.common.dialog.buydialog.BuyWorkBeanDialog
import com.jz.common.utils.CommonLocationInfo
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.common.webview.H5Activity
import com.jz.common.webview.nativefunc.NativeFuncHelper
import com.jz.common.webview.x5.BridgeX5WebView
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.keepWorkTypeTree
import com.torlanex.jlongg.main.layOut
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.launchFromLauncher
import com.torlanex.jlongg.main.postRecruitment
import com.torlanex.jlongg.main.pickSpecialties
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.main.workTypeNode
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.fragment.AIRecruitmentDescriptionBottomSheet
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.bean.dto.resp.CompanyExclusiveDto
import com.torlanex.workimpl.ui.publishrecruit.activity.ArchitectureRecruitResultActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.EnterpriseRecruitSelectLabelActivity
import com.torlanex.workimpl.ui.publishrecruit.fragemt.EnterpriseRecruitFragment
import com.torlanex.workimpl.ui.publishrecruit.manager.GenerateWaitPublishManager
import com.torlanex.workimpl.ui.publishrecruit.activity.PublishRecruitmentActivity
import com.torlanex.workimpl.ui.sticky.StickyWorkerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.google.gson.JsonObject
import com.torlanex.jlongg.main.openTab
import server.ApiRequest
import server.CommonEndpoints
import server.PublishingEndpoints
import server.RecruitEndpoints
import server.FindsideEndpoints
import server.StandInServer
import server.WorkDetailEndpoints
import server.WorkEndpoints
import server.WorkFindEndpoints
import server.WorkRepoEndpoints

/**
 * The publishing side's jobs from the program's start (the mine tab's 职位管理 → 发布新岗位): the
 * AI description sheet, the result page's free-top city, the phone number the text holds, a pending
 * post published with one tap, the worker boost page from the mine page's card page (its bean sheet
 * telling the beans held; beans that cover the price pay for the boost).
 */
@RunWith(RobolectricTestRunner::class)
class PublishingJobsTest {

    /**
     * Runs before every test, so each test starts against a freshly started backend.
     */
    @Before
    fun startBackend() {
        // Starts the backend before anything signs in or opens a page, because sign-in and page
        // loads call it.
        StandInServer.startForApp()
        // Drops view-model state left by an earlier test, so the pages here build their view
        // models anew.
        forgetEarlierViewModelFactory()
    }

    /**
     * Runs after every test, whether it passed or failed, so answers one test sets up cannot leak
     * into the next test's backend.
     */
    @After
    fun forgetAnswers() {
        // Each store is cleared under a lock on that same store, matching how the tests write to
        // it. Other threads may read these stores while the app runs.
        synchronized(WorkRepoEndpoints.aiDescriptions) { WorkRepoEndpoints.aiDescriptions.clear() }
        synchronized(CommonEndpoints.cities) { CommonEndpoints.cities.clear() }
        synchronized(PublishingEndpoints.properties) { PublishingEndpoints.properties.clear() }
        synchronized(PublishingEndpoints.freeTops) { PublishingEndpoints.freeTops.clear() }
        synchronized(WorkDetailEndpoints.zones) { WorkDetailEndpoints.zones.clear() }
        synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree.clear() }
        synchronized(CommonEndpoints.chargePackages) { CommonEndpoints.chargePackages.clear() }
        // A scalar price rather than a collection, so it is reset by assignment. 0 is the value
        // the other tests run with.
        WorkFindEndpoints.urgentBeansPerCityDay = 0
        // the recruitments published here leave the lists other tests read
        synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.removeAll { it.phone.startsWith("1381117") } }
    }

    /** Signed in as [phone] (the phone's tree and located place known), the publish page opened from "my recruitments". */
    /** What the publish form keeps when the user leaves it ([fields] as the form sends them): the draft's pid. */
    private fun keptDraft(fields: Map<String, Any>): Long {
        // Posts the fields the same way the form does when the user leaves it. The user must
        // already be signed in, because the draft is kept for the current account.
        GenerateWaitPublishManager.generateWaitPublish(fields)
        // Polls until the manager clears its disposable, which the test reads as the save request
        // having finished. Only after that is the publish exchange below in the record.
        waitFor { GenerateWaitPublishManager.disposable == null }
        // The draft goes through the same service/jobs/publish route as a real post, so the last
        // exchange to that route carries the saved draft's answer.
        val saved = StandInServer.shared.exchanges().last { it.url.endsWith("service/jobs/publish") }.answer
        // Reads data.work_info.pid from the raw answer text. Later tests compare it with the live
        // post's pid to prove that publishing reused the draft rather than creating a new post.
        val draftPid = com.google.gson.JsonParser.parseString(saved).asJsonObject.getAsJsonObject("data").getAsJsonObject("work_info").get("pid").asLong
        return draftPid
    }

    /** What the last publish call sent. */
    private fun lastPublishSent() = StandInServer.shared.exchanges().last { it.url.endsWith("service/jobs/publish") }.body
        .let { com.google.gson.JsonParser.parseString(StandInServer.shared.crypto.decrypt(it) ?: it).asJsonObject }

    /** Mine tab → 职位管理 → tab [tab] (2 待发布, 4 已关闭): the row titled [title], looked up anew at each call. */
    private fun myRecruitRow(title: String, tab: Int = 2): () -> View? {
        // Each call builds its own main activity, so the row lookup does not depend on any page a
        // test opened earlier.
        val app = UclientApplication.getInstance()
        val main = Robolectric.buildActivity(AppMainActivity::class.java, Intent(app, AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)).setup().get()
        // ll_position is the mine tab's 职位管理 entry. Tapping it starts MyRecruitActivity, which the
        // next line builds from the started intent.
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, nextStarted(MyRecruitActivity::class.java)).setup().get()
        // Switches the pager straight to the wanted tab rather than tapping its header. Index 2 is
        // 待发布 and index 4 is 已关闭.
        mine.findViewById<ViewPager2>(R.id.vp_recruit).currentItem = tab
        // Returns a lambda instead of a view, because the list reloads and recycles its rows. Each
        // call re-reads the fragment's list, lays it out so its children exist, and returns the
        // first row whose tv_title equals title exactly. It returns null while the fragment has no
        // view, the list is missing, or no row matches.
        return { mine.mParentFragment.fragments[tab].view?.findViewById<RecyclerView>(R.id.rv_common)?.let { list ->
            layOut(list)
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() == title }
        } }
    }

    /**
     * The default tree is 建筑 → 木工 → 模板木工. Its ids 8 → 81 → 811 show each node given as its own id,
     * its level and its parent's id.
     */
    private fun openPublishPage(phone: String, vararg tree: WorkTypeV2Po = arrayOf(
        workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"), workTypeNode(811, 3, 81, "模板木工"))): PublishRecruitmentActivity {
        val app = UclientApplication.getInstance()
        // The tree is stored before sign-in, so the work-type selector has it when the form opens.
        keepWorkTypeTree(*tree)
        // Location permissions are granted and GPS is enabled before the form opens. Without them
        // the form falls back to a city found for the network instead of this place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The saved place is 北京市朝阳区, district code 110105. The form offers it when tv_use_location
        // is tapped.
        CommonLocationInfoUtil.saveGpsLocationInfo(CommonLocationInfo(
            provinceCode = "110000", provinceName = "北京市", cityCode = "110100", cityName = "北京市",
            hometownCode = "110105", hometownName = "朝阳区", street = "望京街", streetNum = "10号", aoiName = "望京SOHO", latitude = 39.99, longitude = 116.48,
        ))
        // Signs in after the location setup and before the main activity is built, so the mine tab
        // opens for the signed-in account.
        signInThroughLoginPage(phone)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, Intent(app, AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)).setup().get()
        // Opens 职位管理 from the mine tab.
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        // nextStarted takes the intent the tap started, so the activity is built exactly as the
        // app launched it.
        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, nextStarted(MyRecruitActivity::class.java)).setup().get()
        // Re-reads the current pager page's fragment view on each call, since the page's view can
        // appear after the activity is built.
        fun tab() = mine.mParentFragment.fragments.getOrNull(mine.findViewById<ViewPager2>(R.id.vp_recruit).currentItem)?.view
        // Waits until the current tab shows 发布新岗位 (tv_publish_middle). Tapping earlier would hit a
        // null view.
        waitFor { tab()?.findViewById<View>(R.id.tv_publish_middle) != null }
        tab()!!.findViewById<View>(R.id.tv_publish_middle).performClick()
        // The publish page is built from the intent that tap started.
        return Robolectric.buildActivity(PublishRecruitmentActivity::class.java, nextStarted(PublishRecruitmentActivity::class.java)).setup().get()
    }

    /** On the form of [page]: the located place taken, then [specialty] of [workType] picked on the selector page. */
    private fun pickWorkTypeAndPlace(page: PublishRecruitmentActivity, workType: String = "木工", specialty: String = "模板木工"): View {
        // This view is read once, before the work type is picked. When an exclusive work type is
        // picked the page swaps to another fragment, so callers in that case read
        // getCurrentFragment again rather than using the returned view.
        val form = page.getCurrentFragment()!!.requireView()
        // The location row appears only once the form has a place to offer, so tapping before it
        // shows would find nothing to take.
        waitFor { form.findViewById<View>(R.id.ll_location).isShown }
        // The place is taken before the work type is picked.
        form.findViewById<View>(R.id.tv_use_location).performClick()
        // The work-type field opens the selector page. pickSpecialties then picks the specialty
        // under the named work type on that page.
        form.findViewById<View>(R.id.pr_work_type).findViewById<View>(R.id.tv_work_type).performClick()
        pickSpecialties(page, workType, specialty)
        return form
    }

    @Test
    fun companysExclusiveWorkTypeOpensTheEnterpriseFormWhoseLabelsArePicked() {
        // The phone numbers in this file all start with 1381117, which is how forgetAnswers
        // removes this file's posts from WorkEndpoints.jobs.
        val phone = "13811170013"
        // Two label groups for the work type. 福利 (type 3) has options 51 包吃 and 52 包住, and 结算
        // (type 4) has options 61 日结 and 62 月结.
        val labels = """[{"id":5,"type":3,"name":"福利","value":[{"id":51,"name":"包吃"},{"id":52,"name":"包住"}]},
            {"id":6,"type":4,"name":"结算","value":[{"id":61,"name":"日结"},{"id":62,"name":"月结"}]}]"""
        // 普工 is marked with precinctType = 1 and given the labels. Picking 流水线普工 under it is what
        // switches the page to the enterprise form.
        val page = openPublishPage(phone, workTypeNode(9, 1, 0, "工厂"),
            workTypeNode(91, 2, 9, "普工").apply { precinctType = 1; tags = labels }, workTypeNode(911, 3, 91, "流水线普工"))
        // The returned form view is ignored, because the fragment it belongs to is replaced once
        // this work type is picked.
        pickWorkTypeAndPlace(page, "普工", "流水线普工")

        // the exclusive work type switches the page to the enterprise form
        val enterprise = page.getCurrentFragment() as EnterpriseRecruitFragment
        // The cast above fails the test with an exception if the page did not switch to
        // EnterpriseRecruitFragment.
        val form = enterprise.requireView()
        // The enterprise form shows the specialty, not its parent 普工.
        assertEquals("流水线普工", form.findViewById<View>(R.id.pr_work_type).findViewById<TextView>(R.id.tv_work_type).text.toString())
        // The title widget's own id is not used. The first EditText anywhere in its view tree is
        // the one written to.
        form.findViewById<View>(R.id.pr_title).findViewAllText<EditText>().first().setText("电子厂流水线普工")
        form.findViewById<View>(R.id.voice_input_view).findViewAllText<EditText>().first().setText("电子厂招流水线普工20名，长白班")
        // Submitting the enterprise form opens the label page, which the next line builds from the
        // started intent.
        form.findViewById<View>(R.id.btn_submit).performClick()

        // the label page: two of the work type's labels chosen
        val labelPage = Robolectric.buildActivity(EnterpriseRecruitSelectLabelActivity::class.java, nextStarted(EnterpriseRecruitSelectLabelActivity::class.java)).setup().get()
        // Laid out first so the list's rows exist as child views to search.
        val rows = labelPage.findViewById<RecyclerView>(R.id.rv_labels).also { layOut(it) }
        // Searches every TextView under the list for exact text, so an option is found by its
        // label rather than by its row position.
        fun option(name: String) = rows.findViewAllText<TextView>().first { it.text.toString() == name }
        // One option from each group: 包住 (id 52) and 日结 (id 61).
        option("包住").performClick()
        option("日结").performClick()
        labelPage.findViewById<View>(R.id.bt_submit).performClick()
        // Waits for the backend to store the submitted labels.
        waitFor("the labels kept") { synchronized(PublishingEndpoints.properties) { PublishingEndpoints.properties.isNotEmpty() } }
        // single() also checks that exactly one set of labels was stored.
        val kept = synchronized(PublishingEndpoints.properties) { PublishingEndpoints.properties.values.single().toString() }
        // Checks that both picked ids, 52 and 61, appear in the stored value's text form.
        listOf("52", "61").forEach { assert(kept.contains(it)) { "$it not among $kept" } }
    }

    /** This view and the views in its tree. */
    private fun View.tree(): List<View> =
        listOf(this) + if (this is android.view.ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

    /** The views of type [T] in this view's tree. */
    private inline fun <reified T : View> View.findViewAllText(): List<T> = tree().filterIsInstance<T>()

    @Test
    fun aiDescriptionIsWrittenStoppedWrittenAgainAndTheBackendsRefusalTold() {
        // The backend's AI answer is keyed by the specialty name, so it only answers once 模板木工 is
        // the picked specialty.
        synchronized(WorkRepoEndpoints.aiDescriptions) { WorkRepoEndpoints.aiDescriptions["模板木工"] = "望京工地招模板木工，日结，包住" }
        // A distinct phone gives this test its own account and posts.
        val page = openPublishPage("13811170011")
        val form = pickWorkTypeAndPlace(page)
        val fragment = page.getCurrentFragment()!!

        // The AI button lives inside the voice input widget, so it is found through that widget's
        // view.
        form.findViewById<View>(R.id.voice_input_view).findViewById<View>(R.id.bt_ai_generate).performClick()
        // The sheet is looked up by the tag it was shown with, its class's simple name, in the
        // form fragment's child manager.
        val sheet = fragment.childFragmentManager.findFragmentByTag(AIRecruitmentDescriptionBottomSheet::class.simpleName) as AIRecruitmentDescriptionBottomSheet
        // The sheet is a dialog, so its views are found through the dialog window's decor view,
        // not the activity.
        val sheetView = sheet.dialog!!.window!!.decorView
        val action = sheetView.findViewById<TextView>(R.id.bt_action)
        // asked at once: stopped before the answer comes, then asked again
        assertEquals("停止生成", action.text.toString())
        // Stopping before the answer arrives turns the button into 重新生成.
        action.performClick()
        assertEquals("重新生成", action.text.toString())
        // Asking again starts a new request, and this one is left to finish.
        action.performClick()
        // The sheet's text becomes the backend's description exactly.
        waitFor("the AI's description") { sheetView.findViewById<EditText>(R.id.et_description).text.toString() == "望京工地招模板木工，日结，包住" }

        // the backend writes nothing this time: its message is told, the text stays
        synchronized(WorkRepoEndpoints.aiDescriptions) { WorkRepoEndpoints.aiDescriptions.clear() }
        // With the answer map emptied, this request gets no description back.
        action.performClick()
        // The backend's message is shown as a toast.
        waitFor("the backend's message") { ShadowToast.getTextOfLatestToast() == "暂时无法生成岗位描述" }
        // After the refusal the button is back to 重新生成.
        assertEquals("重新生成", action.text.toString())
        // Saving copies the sheet's text into the form. The earlier answer is still in the sheet,
        // so the failed request did not erase it.
        sheetView.findViewById<View>(R.id.bt_save).performClick()
        assertEquals("望京工地招模板木工，日结，包住", form.findViewById<EditText>(R.id.et_job_describe).text.toString())
    }

    @Test
    fun resultPageTakesTheFreeTopCityFromTheFetchedCityTable() {
        // Adds 四川省 and 成都市, each given its code, its parent's code, a short name and a full name.
        // The city sheet is expected to list them from the table fetched at start.
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities += listOf(CommonEndpoints.City("510000", "1", "四川", "四川省"), CommonEndpoints.City("510100", "510000", "成都", "成都市"))
        }
        val phone = "13811170012"
        // Reaching the result page needs a full publish first, so the standard form path is used.
        val page = openPublishPage(phone)
        val form = pickWorkTypeAndPlace(page)
        // The description holds the account's own phone. Another number would hold back publishing
        // until that number's code is entered (see the test below).
        form.findViewById<EditText>(R.id.et_job_describe).setText("望京工地招模板木工3名，包住，联系$phone")
        form.findViewById<View>(R.id.tv_publish_button).performClick()
        // Publishing opens the result page. It is built from the started intent.
        val result = Robolectric.buildActivity(ArchitectureRecruitResultActivity::class.java, nextStarted(ArchitectureRecruitResultActivity::class.java)).setup().get()

        // the recruitment's place is cleared: the city sheet lists the table the start fetched
        result.findViewById<View>(R.id.ib_clear_address).performClick()
        // The place was cleared first, so choosing an address opens the city sheet.
        result.findViewById<View>(R.id.bt_choose_address).performClick()
        // The cast fails the test if the latest dialog is not the city sheet.
        val sheet = ShadowDialog.getLatestDialog() as CitySelectorDialog
        // Each lookup lays the list out first, since its rows change after each pick.
        fun rows(id: Int) = sheet.findViewById<RecyclerView>(id)!!.also { layOut(it) }
        // Every row is a TextView, matched by its exact text: short names such as 四川 and 成都.
        fun row(id: Int, name: String) = rows(id).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) }.first { (it as TextView).text.toString() == name } }
        // The province list fills only after the city table has loaded, so the test waits for it
        // before picking.
        waitFor("the city table") { rows(R.id.rv_province).childCount > 0 }
        // Picking the province fills the city list, which the next line reads.
        row(R.id.rv_province, "四川").performClick()
        row(R.id.rv_city, "成都").performClick()
        sheet.findViewById<View>(R.id.tv_city_confirm)!!.performClick()
        // The result page shows the short name 成都.
        assertEquals("成都", result.findViewById<TextView>(R.id.tv_address).text.toString())
        // taking the free top asks for it in that city
        result.findViewById<View>(R.id.tv_submit).performClick()
        // Each stored free top is a pair whose second value is a city code. The test expects
        // 510100, the code of the city picked.
        waitFor("the free top kept") { synchronized(PublishingEndpoints.freeTops) { PublishingEndpoints.freeTops.values.any { it.second == "510100" } } }
    }

    @Test
    fun aTextWithoutAPhoneIsPublishedUnderTheAccountsPhoneAnotherNumberWaitsForItsCode() {
        // This account's phone is the contact expected once the text holds no number.
        val phone = "13811170014"
        val page = openPublishPage(phone)
        val form = pickWorkTypeAndPlace(page)
        val text = form.findViewById<EditText>(R.id.et_job_describe)
        // phone_input_view is the row showing a number found in the text, together with its code
        // field.
        val number = form.findViewById<View>(R.id.phone_input_view)
        // Publishing is gated through this button's enabled state.
        val publish = form.findViewById<TextView>(R.id.tv_publish_button)
        // another number in the text: the form shows it and waits for that number's code
        text.setText("望京工地招模板木工3名，包住，联系13911170014")
        // A number in the text that differs from the account's phone makes the number row show.
        assertEquals(View.VISIBLE, number.visibility)
        // The number found in the text is copied into the phone field.
        assertEquals("13911170014", number.findViewById<EditText>(R.id.et_phone).text.toString())
        // Publishing stays disabled until that number's code is given.
        assertFalse(publish.isEnabled)

        // no number in the text: nothing to check, the account's own phone is the contact
        text.setText("望京工地招模板木工3名，包住")
        // With no number left in the text, the row hides again.
        assertEquals(View.GONE, number.visibility)
        // The button enables again without any code, since the account's phone needs no check.
        assertTrue(publish.isEnabled)
        publish.performClick()
        // Waits for the result page to start, which shows the publish finished.
        nextStarted(ArchitectureRecruitResultActivity::class.java)
        // Finds the post by its exact description. single() fails if the post is missing or was
        // stored twice.
        val job = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.single { it.description == "望京工地招模板木工3名，包住" } }
        // The contact is the signed-in account's phone, not any number the text ever held.
        assertEquals(phone, job.phone)
    }

    @Test
    fun aPendingPostIsPublishedWithOneTapAsItWasKept() {
        // A fresh account, so that 待发布 holds only this test's draft.
        val phone = "13811170015"
        val text = "通州工地招模板木工2名，包吃"
        // The phone's local tree. The backend's copy below is the one the phone's tree is fetched
        // from.
        keepWorkTypeTree(workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"), workTypeNode(811, 3, 81, "模板木工"))
        // the backend's tree, which the phone's is fetched from
        synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(8, 1, 0, "建筑"), FindsideEndpoints.node(81, 2, 8, "木工"), FindsideEndpoints.node(811, 3, 81, "模板木工")) }
        // Sign-in must come before keptDraft, because the draft is saved for the signed-in
        // account.
        signInThroughLoginPage(phone)
        // what the publish form keeps when the user leaves it
        val draftPid = keptDraft(mapOf(
            "pro_description" to text, "address_code" to "110100", "work_type" to "811", "pending_stage" to 1, "employment_type" to 1,
        ))

        // mine tab → 职位管理 → 待发布: the post's 发布
        val row = myRecruitRow(text.take(12))
        // The row title is expected to be the description's first 12 characters. Here that is
        // "通州工地招模板木工2名，", cut from the 14-character text.
        waitFor("the post under 待发布") { row() != null }
        // tv_publish is the row's 发布 action for a pending post.
        val publish = row()!!.findViewById<View>(R.id.tv_publish)
        // The action must actually be showing on screen, not merely exist in the layout.
        assertTrue(publish.isShown)
        // One tap publishes the draft without reopening the form.
        publish.performClick()

        // published under its pid with its place, work type and the account's phone
        nextStarted(ArchitectureRecruitResultActivity::class.java)
        val live = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.single { it.description == text } }
        // The live post keeps the draft's pid, so no second post was made.
        assertEquals(draftPid, live.pid)
        // The city code comes from the draft's address_code.
        assertEquals("110100", live.cityCode)
        // The stored work type is the specialty, 811.
        assertEquals(listOf(811L), live.workTypes.map { it.first })
        // The draft had no phone field, so the account's phone becomes the contact.
        assertEquals(phone, live.phone)
        // sent as the form sends it: the work type (level 2) over its specialty, the employment kept
        val sent = lastPublishSent()
        // work_type_properties is a JSON array sent as a string, so it is parsed again. Its first
        // entry names 81, the level-2 parent of the specialty 811 the draft held.
        assertEquals("81", com.google.gson.JsonParser.parseString(sent.get("work_type_properties").asString).asJsonArray[0].asJsonObject.get("work_type_id").asString)
        // The draft's employment_type 1 is sent unchanged.
        assertEquals(1, sent.get("employment_type").asInt)
    }

    @Test
    fun aGeneralPostWithTwoWorkTypesAndACertificateIsPublished() {
        // Its own account. The job lookup below relies on this phone matching exactly one post.
        val phone = "13811170019"
        // Only 模板木工 carries a certificate group (type 14, option 141 木工证). 装修木工 is a second
        // specialty under the same 木工.
        val page = openPublishPage(phone, workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"),
            workTypeNode(811, 3, 81, "模板木工").apply { tags = """[{"id":14,"type":14,"name":"证书","value":[{"id":141,"name":"木工证"}]}]""" },
            workTypeNode(812, 3, 81, "装修木工"))
        // This test takes the place and picks two specialties itself, which the helper cannot do
        // with its single specialty.
        val form = page.getCurrentFragment()!!.requireView()
        waitFor { form.findViewById<View>(R.id.ll_location).isShown }
        form.findViewById<View>(R.id.tv_use_location).performClick()
        form.findViewById<View>(R.id.pr_work_type).findViewById<View>(R.id.tv_work_type).performClick()
        // Both specialties are picked in one visit to the selector page.
        pickSpecialties(page, "木工", "模板木工", "装修木工")

        // the certificate the first work type offers, picked on its sheet
        val skills = form.findViewById<View>(R.id.pr_job_skill_view)
        // The certificate row shows only after a specialty with a type-14 group has been picked.
        waitFor("the certificate row") { skills.isShown }
        (skills as android.view.ViewGroup).getChildAt(0).performClick()
        // Tapping the row opens the certificate sheet. It is the latest dialog.
        val sheet = ShadowDialog.getLatestDialog()
        // Laid out so the option rows exist to search.
        val options = sheet.findViewById<RecyclerView>(R.id.rv_skill).also { layOut(it) }
        (0 until options.childCount).map { options.getChildAt(it) }.first { row -> row.findViewAllText<TextView>().any { it.text.toString() == "木工证" } }.performClick()
        // Confirming applies the picked certificate to the form.
        sheet.findViewById<View>(R.id.tv_confirm).performClick()
        form.findViewById<EditText>(R.id.et_job_describe).setText("望京工地招模板木工、装修木工各2名，要木工证")
        // Both work types and the certificate are sent with this publish.
        form.findViewById<View>(R.id.tv_publish_button).performClick()

        // Waits for the result page to start, which shows the publish finished.
        nextStarted(ArchitectureRecruitResultActivity::class.java)
        // Finds the post by phone. single() fails if this account has no post, or more than one.
        val job = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.single { it.phone == phone } }
        // Sorted, so the check does not depend on the order the specialties were sent in.
        assertEquals(listOf(811L, 812L), job.workTypes.map { it.first }.sorted())
        // the certificate sent as the work type's property (type 14)
        val body = StandInServer.shared.exchanges().last { it.url.endsWith("service/jobs/publish") }.body
        // Tries to decrypt the body. If decrypt returns null, the body is parsed as plain JSON.
        val sent = com.google.gson.JsonParser.parseString(StandInServer.shared.crypto.decrypt(body) ?: body).asJsonObject
        // The properties field is itself a JSON string, so it is matched as text.
        val properties = sent.get("work_type_properties").asString
        // The pattern matches the literal text "type_id":14,"property_ids":[141]. The bracket is
        // escaped, and the failure message is the whole properties string.
        assertTrue(properties, Regex("\"type_id\":14,\"property_ids\":\\[141]").containsMatchIn(properties))
    }

    @Test
    fun aCompanysPendingPostIsPublishedWithOneTapAsTheCompanys() {
        // A separate account, so this test's draft is the only one in its 待发布 list.
        val phone = "13811170018"
        val text = "电子厂招包装工10名，长白班"
        // A factory tree: 工厂 → 包装工 (71) → 流水线包装工 (711).
        keepWorkTypeTree(workTypeNode(7, 1, 0, "工厂"), workTypeNode(71, 2, 7, "包装工"), workTypeNode(711, 3, 71, "流水线包装工"))
        // The backend's copy of the same tree, which the phone's tree is fetched from.
        synchronized(FindsideEndpoints.workTypeTree) { FindsideEndpoints.workTypeTree += listOf(FindsideEndpoints.node(7, 1, 0, "工厂"), FindsideEndpoints.node(71, 2, 7, "包装工"), FindsideEndpoints.node(711, 3, 71, "流水线包装工")) }
        // Registers zone 71, whose list holds 71, the level-2 work type the draft names. The live
        // post is later expected under enterprise id 71.
        synchronized(WorkDetailEndpoints.zones) { WorkDetailEndpoints.zones[71] = WorkDetailEndpoints.Zone(71, JsonObject(), listOf(71L)) }
        // Adds the district 金牛区 (510106) under 成都 (510100). The draft is placed at that district.
        synchronized(CommonEndpoints.cities) { CommonEndpoints.cities += listOf(CommonEndpoints.City("510000", "1", "四川"),
            CommonEndpoints.City("510100", "510000", "成都"), CommonEndpoints.City("510106", "510100", "金牛区")) }
        // Sign-in must come before keptDraft, because the draft is saved for the signed-in
        // account.
        signInThroughLoginPage(phone)
        // what the company's form keeps when the user leaves it: the level-2 work type, the one picked under it a property, a district
        val draftPid = keptDraft(mapOf(
            "pro_title" to "电子厂包装工", "pro_description" to text, "telphone" to phone, "work_type" to "71", "address_code" to "510106",
            "employment_type" to 1, "work_type_properties" to """[{"work_type_id":71,"tag_ids":[711],"properties":[]}]""", "pending_stage" to 1,
        ))

        // mine tab → 职位管理 → 待发布: the post's 发布 goes through the company's publish flow
        val row = myRecruitRow("电子厂包装工")
        // Waits for the 发布 action to show, not just the row, since the row can appear before its
        // actions do.
        waitFor("the post under 待发布") { row()?.findViewById<View>(R.id.tv_publish)?.isShown == true }
        // This tap runs the company's publish flow with no form opened, so the test waits on the
        // backend instead of on a page.
        row()!!.findViewById<View>(R.id.tv_publish).performClick()

        // published under its pid, the zone's, with the work type picked and its district
        waitFor("the company's post live") { synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.any { it.description == text } } }
        // Found by its exact description. single() also checks it was published once.
        val live = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.single { it.description == text } }
        // Published under the draft's pid, so the draft itself went live.
        assertEquals(draftPid, live.pid)
        // Published as type 1 under enterprise 71, the zone registered above.
        assertEquals(1 to 71L, live.pubType to live.enterpriseId)
        // The stored work type is the one picked under 71, which is 711.
        assertEquals(listOf(711L), live.workTypes.map { it.first })
        // The district code 510106 is kept, not the city's 510100.
        assertEquals("510106", live.cityCode)
        val sent = lastPublishSent()
        // The sent properties name 71, as the draft held them.
        assertEquals("71", com.google.gson.JsonParser.parseString(sent.get("work_type_properties").asString).asJsonArray[0].asJsonObject.get("work_type_id").asString)
        // The draft's employment_type 1 is sent unchanged.
        assertEquals(1, sent.get("employment_type").asInt)
    }

    /** Recruitment [pid] stopped by its publisher [phone]. */
    private fun stop(pid: Long, phone: String) {
        // Calls the backend's stop route handler directly as phone, bypassing the app. The !!
        // fails the test at once if no such route is registered.
        StandInServer.shared.routes.find("POST", "service/jobs/stop")!!.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/jobs/stop",
            emptyMap(), emptyMap(), emptyMap(), JsonObject().apply { addProperty("pid", pid) }, phone))
    }

    @Test
    fun aStoppedPostIsPublishedAgainFromTheClosedTab() {
        // A separate account, so that 已关闭 holds only this test's post.
        val phone = "13811170017"
        val text = "大兴工地招模板木工4名，包住"
        // Sign-in comes before posting, so the post belongs to the account the app shows.
        signInThroughLoginPage(phone)
        // postRecruitment puts a live post straight on the backend and returns its pid.
        val pid = postRecruitment(phone, text, workType = "811", addressCode = "110100")
        // Stopping it moves the post to 已关闭.
        stop(pid, phone)

        // mine tab → 职位管理 → 已关闭: the post's 重新发布
        val row = myRecruitRow(text.take(12), tab = 4)
        // tab = 4 opens 已关闭. The row is found by the first 12 characters of the text, as in the
        // pending-post test.
        waitFor("the post under 已关闭") { row() != null }
        // A general post stopped by its publisher shows 已关闭. A company's post shows 已下线 (see the
        // next test).
        assertEquals("已关闭", row()!!.findViewById<TextView>(R.id.tv_status).text.toString())
        // reset_publish is the row's 重新发布 action.
        val again = row()!!.findViewById<View>(R.id.reset_publish)
        assertTrue(again.isShown)
        // For a general post this tap republishes directly, with no form opened.
        again.performClick()

        // live again under its pid: it leaves 已关闭
        waitFor("the post live again") { !RecruitEndpoints.isClosed(pid) }
        // The row lambda re-reads the list, so it returns null once the post has left 已关闭.
        waitFor("the post gone from 已关闭") { row() == null }
    }

    @Test
    fun aStoppedCompanysPostIsPublishedAgainThroughTheCompanysForm() {
        val phone = "13811170020"
        // The description is what the backend stores for this post.
        val text = "电子厂招包装工8名，两班倒"
        // the trade reserved to the company of zone 71, whose work type the post names
        keepWorkTypeTree(workTypeNode(7, 1, 0, "工厂").apply { companyExclusive = listOf(CompanyExclusiveDto(71, "电子厂")) },
            workTypeNode(71, 2, 7, "包装工"), workTypeNode(711, 3, 71, "流水线包装工"))
        // Zone 71 lets the republished post be stored as that zone's (enterprise 71).
        synchronized(WorkDetailEndpoints.zones) { WorkDetailEndpoints.zones[71] = WorkDetailEndpoints.Zone(71, JsonObject(), listOf(71L)) }
        // Adds 龙泉驿区 (510112) under 成都. The post is placed at that district.
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities += listOf(CommonEndpoints.City("510000", "1", "四川"), CommonEndpoints.City("510100", "510000", "成都"),
                CommonEndpoints.City("510112", "510100", "龙泉驿区"))
        }
        // Sign-in comes before posting, so the post belongs to the account the app shows.
        signInThroughLoginPage(phone)
        // Publishes through the route handler as phone. The handler returns the data object
        // itself, so work_info is read from it directly, whereas keptDraft reads it from the
        // recorded answer under "data".
        val pid = StandInServer.shared.routes.find("POST", "service/jobs/publish")!!.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/jobs/publish",
            emptyMap(), emptyMap(), emptyMap(), JsonObject().apply {
                // The post's level-2 work type 71 and district 510112. No employment_type is given
                // here.
                addProperty("pro_title", "电子厂包装工"); addProperty("pro_description", text); addProperty("work_type", "71"); addProperty("address_code", "510112")
                // Names 711 as the type picked under 71, so the post carries the specialty.
                addProperty("work_type_properties", """[{"work_type_id":71,"tag_ids":[711],"properties":[]}]""")
            }, phone))!!.asJsonObject.getAsJsonObject("work_info").get("pid").asLong
        // Stopping it moves the post to 已关闭.
        stop(pid, phone)

        // mine tab → 职位管理 → 已关闭: the company's post (已下线), its 重新发布 opens the company's form on it
        val row = myRecruitRow("电子厂包装工", tab = 4)
        // The company's post is found by its title.
        waitFor("the post under 已关闭") { row() != null }
        // The company's stopped post shows 已下线, where the general post in the test above shows
        // 已关闭.
        assertEquals("已下线", row()!!.findViewById<TextView>(R.id.tv_status).text.toString())
        // For a company's post, 重新发布 opens the publish page instead of republishing at once.
        row()!!.findViewById<View>(R.id.reset_publish).performClick()
        // The publish page is built from the intent the tap started.
        val page = Robolectric.buildActivity(PublishRecruitmentActivity::class.java, nextStarted(PublishRecruitmentActivity::class.java)).setup().get()
        // The page first shows its default form and then switches to the enterprise form for this
        // post, so the test waits for the switch.
        waitFor("the company's form") { page.getCurrentFragment() is EnterpriseRecruitFragment }
        // The view is read only after the switch, so it belongs to the enterprise form.
        val form = page.getCurrentFragment()!!.requireView()
        val workType = form.findViewById<View>(R.id.pr_work_type).findViewById<TextView>(R.id.tv_work_type)
        // The post's specialty is filled in asynchronously, so the test waits for it before
        // submitting.
        waitFor("the post's work type on the form") { workType.text.toString() == "流水线包装工" }
        // Submitting republishes the post.
        form.findViewById<View>(R.id.btn_submit).performClick()

        // live again under its pid, the zone's, with its work type
        waitFor("the post live again") { !RecruitEndpoints.isClosed(pid) }
        // Looked up by pid, which shows the republished post is the same one, not a copy.
        val live = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.single { it.pid == pid } }
        // Stored as type 1 under enterprise 71, the zone's.
        assertEquals(1 to 71L, live.pubType to live.enterpriseId)
        // The stored work type is the specialty 711.
        assertEquals(listOf(711L), live.workTypes.map { it.first })
        // published at a district (龙泉驿区), it keeps the district's code, not its city's
        assertEquals("510112", live.cityCode)
    }

    @Test
    fun workerBoostOpensFromTheMinePagesCardPage() {
        // A separate account for the bean balance and the boost.
        val phone = "13811170016"
        signInThroughLoginPage(phone)
        // Gives the account 7 beans, fewer than the 10-bean price set below, so the first boost
        // attempt falls short.
        CommonEndpoints.grantBeans(phone, 7)
        // A charge package the bean sheet can offer to buy.
        CommonEndpoints.chargePackages += CommonEndpoints.ChargePackage(11, 10, "10.00")
        // A boost costs 10 beans for one city for one day. forgetAnswers resets this to 0.
        WorkFindEndpoints.urgentBeansPerCityDay = 10
        // The city table holds 北京 (110100), the card's expected place.
        synchronized(CommonEndpoints.cities) { CommonEndpoints.cities += listOf(CommonEndpoints.City("110000", "1", "北京"), CommonEndpoints.City("110100", "110000", "北京")) }
        // the worker's card, as the card page posts it
        StandInServer.shared.routes.find("POST", "service/resume/update")!!.handler.handle(ApiRequest("POST", StandInServer.HOST, "service/resume/update",
            emptyMap(), emptyMap(), emptyMap(), JsonObject().apply { addProperty("work_types", "81"); addProperty("expect_addr", "110100") }, phone))
        // the launcher's page, kept to be left and come back to
        val launcher = launchFromLauncher()
        // The activity that launchFromLauncher started. Its controller is kept so it can be paused
        // and restarted later.
        val main = launcher.get()
        // Switches the main page to the mine tab by its label.
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        // 我的简历 opens the card's web page, whose 加急 asks for the boost page
        val resume = main.findViewById<View>(com.jz.userimpl.R.id.ll_resume_layout)
        // tv_resume_state shows the card's completeness, starting with 完善度 once the card has
        // loaded.
        val perfectness = main.findViewById<TextView>(com.jz.userimpl.R.id.tv_resume_state)
        // Waits until the card entry is both loaded and shown before tapping it.
        waitFor("the worker's card entries") { perfectness.text.startsWith("完善度") && resume.isShown }
        // Opens the card's web page.
        resume.performClick()
        // The controller is kept so the page can be destroyed at the end.
        val h5 = Robolectric.buildActivity(H5Activity::class.java, nextStarted(H5Activity::class.java)).setup()
        // The launcher's page is moved into the background, as a real launch of the web page would
        // leave it. It is resumed at the end.
        launcher.pause().stop()
        // The web view is the first child of fl_container. Its bridge helper receives the page's
        // messages.
        val bridge = (h5.get().findViewById<FrameLayout>(com.jz.common.R.id.fl_container).getChildAt(0) as BridgeX5WebView).bridgeHelper
        // Delivers the page's jumpStickPage message with isStick 0, the same path the web page's
        // 加急 takes.
        bridge.onMessageFromPage("""{"handlerName":"jumpStickPage","data":{"isStick":0},"callbackId":"s1"}""")
        // The message starts StickyWorkerActivity. Its controller is kept for the teardown below.
        val boost = Robolectric.buildActivity(StickyWorkerActivity::class.java, nextStarted(StickyWorkerActivity::class.java)).setup()
        // The boost page's title is 加急找活.
        assertEquals("加急找活", boost.get().findViewById<TextView>(R.id.tv_top_title).text.toString())
        // The confirm button reads 确定加急.
        assertEquals("确定加急", boost.get().findViewById<TextView>(R.id.tv_urgent_confirm).text.toString())
        // 10 beans for the card's city and a day; 确定加急 by a user holding 7 offers beans to buy, telling the 7 held
        waitFor("the boost's price") { boost.get().findViewById<TextView>(R.id.tv_urgent_discount).text.toString() == "10" }
        // Holding 7 beans against a price of 10, confirming opens the bean sheet instead of
        // boosting.
        boost.get().findViewById<View>(R.id.tv_urgent_confirm).performClick()
        // Waits for the latest dialog to be a BuyWorkBeanDialog that is showing.
        waitFor("the bean sheet") { (ShadowDialog.getLatestDialog() as? BuyWorkBeanDialog)?.isShowing == true }
        // The sheet tells the 7 beans held.
        assertEquals("(当前开工豆不足，剩余：7个)", ShadowDialog.getLatestDialog().findViewById<TextView>(com.jz.common.R.id.txt_remain)!!.text.toString())
        // the sheet's 取消 (its coupon offer closed) and again closes it; holding 12, 确定加急 boosts the card for its 10 beans
        val sheet = ShadowDialog.getLatestDialog()
        // The first 取消 opens a coupon offer rather than closing the sheet.
        sheet.findViewById<View>(com.jz.common.R.id.btn_cancel).performClick()
        // The coupon offer is the dialog that replaces the sheet as latest.
        waitFor("the coupon offer") { ShadowDialog.getLatestDialog() != sheet }
        // Closes the coupon offer with its close icon.
        ShadowDialog.getLatestDialog().findViewById<View>(com.jz.common.R.id.iv_close).performClick()
        // A second 取消 closes the sheet itself.
        sheet.findViewById<View>(com.jz.common.R.id.btn_cancel).performClick()
        // Waits until the sheet is no longer showing.
        waitFor("the sheet closed") { !sheet.isShowing }
        // The account now holds 12 beans, which covers the 10-bean price. The final check expects
        // 12 − 10 = 2.
        CommonEndpoints.grantBeans(phone, 12)
        // With enough beans, confirming pays for the boost.
        boost.get().findViewById<View>(R.id.tv_urgent_confirm).performClick()
        // The boost page finishes once the boost succeeds.
        waitFor("the boost") { boost.get().isFinishing }
        // Success is announced by a toast.
        assertEquals("恭喜你加急成功", ShadowToast.getTextOfLatestToast())
        // The worker's stickings store a list of city codes first. Here it is only 110100, the
        // card's expect_addr.
        assertEquals(listOf("110100"), synchronized(WorkFindEndpoints.workerStickings) { WorkFindEndpoints.workerStickings[phone]?.first })
        // the pages closed (so the next test's pages are the ones in front): back on 我的, 2 beans left
        boost.pause().stop().destroy()
        // The web page is destroyed as well.
        h5.pause().stop().destroy()
        // The launcher's page is restarted and resumed, bringing 我的 back to the front to reload
        // its counts.
        launcher.restart().start().resume()
        // 12 beans held minus 10 paid leaves 2 shown on 我的's bean count.
        waitFor("我的's beans") { main.findViewById<com.torlanex.userimpl.widget.UserNumberInfoView>(com.jz.userimpl.R.id.univ_kaigongbean).getContent().toString() == "2" }
        // Runs last, after the web page has been destroyed.
        NativeFuncHelper.release()
    }
}
