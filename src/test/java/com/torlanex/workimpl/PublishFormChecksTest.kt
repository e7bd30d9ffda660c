package com.torlanex.workimpl

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jz.common.utils.CommonLocationInfo
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.keepWorkTypeTree
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.onScreen
import com.torlanex.jlongg.main.pickSpecialties
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.main.workTypeNode
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.userimpl.smsCode
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.ArchitectureModifyRecruitActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.ArchitectureRecruitResultActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.PostJobSelectLabelActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.PublishRecruitmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.google.gson.JsonObject
import server.ApiRequest
import server.CommonEndpoints
import server.StandInServer
import server.WorkEndpoints
import java.time.Duration

/**
 * The publish form from "my recruitments" at the phone's located place (a district): a form whose work type carries
 * labels is only checked (only_check_params 1) and published from the label page; another number in the text gets its
 * code; the change form names the district, and publishes another number only with the code that number got.
 */
@RunWith(RobolectricTestRunner::class)
class PublishFormChecksTest {

    @Before
    fun startBackend() {
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
    }

    private fun openMyRecruitments(): MyRecruitActivity {
        val app = UclientApplication.getInstance()
        val main = Robolectric.buildActivity(AppMainActivity::class.java, Intent(app, AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)).setup().get()
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        return Robolectric.buildActivity(MyRecruitActivity::class.java, nextStarted(MyRecruitActivity::class.java)).setup().get()
    }

    private fun MyRecruitActivity.tab() = mParentFragment.fragments.getOrNull(findViewById<ViewPager2>(R.id.vp_recruit).currentItem)?.view

    /** [phone] signed in at the located place (北京朝阳区), the form filled with 模板木工 of [tree] and [text], published. */
    private fun publish(phone: String, text: String, vararg tree: WorkTypeV2Po) =
        fill(phone, text, *tree).findViewById<View>(R.id.tv_publish_button).performClick()

    /** [phone] signed in at the located place (北京朝阳区), the form filled with 模板木工 of [tree] and [text]: the form. */
    private fun fill(phone: String, text: String, vararg tree: WorkTypeV2Po): View {
        val app = UclientApplication.getInstance()
        keepWorkTypeTree(*tree)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        CommonLocationInfoUtil.saveGpsLocationInfo(CommonLocationInfo(
            provinceCode = "110000", provinceName = "北京市", cityCode = "110100", cityName = "北京市",
            hometownCode = "110105", hometownName = "朝阳区", street = "望京街", streetNum = "10号", aoiName = "望京SOHO", latitude = 39.99, longitude = 116.48,
        ))
        signInThroughLoginPage(phone)
        val mine = openMyRecruitments()
        waitFor { mine.tab()?.findViewById<View>(R.id.tv_publish_middle) != null }
        mine.tab()!!.findViewById<View>(R.id.tv_publish_middle).performClick()
        val page = Robolectric.buildActivity(PublishRecruitmentActivity::class.java, nextStarted(PublishRecruitmentActivity::class.java)).setup().get()
        val form = page.getCurrentFragment()!!.requireView()
        waitFor { form.findViewById<View>(R.id.ll_location).isShown }
        form.findViewById<View>(R.id.tv_use_location).performClick()
        form.findViewById<View>(R.id.pr_work_type).findViewById<View>(R.id.tv_work_type).performClick()
        pickSpecialties(page, "木工", "模板木工")
        form.findViewById<EditText>(R.id.et_job_describe).setText(text)
        return form
    }

    /** A form whose work type (模板木工) carries labels, published: the label page it opens. */
    private fun publishToTheLabelPage(phone: String): PostJobSelectLabelActivity {
        publish(phone, "望京工地招模板木工3名，包住", workTypeNode(8, 1, 0, "建筑"),
            workTypeNode(81, 2, 8, "木工").apply { tags = """[{"id":5,"type":3,"name":"福利","value":[{"id":51,"name":"包吃"}]}]""" },
            workTypeNode(811, 3, 81, "模板木工"))
        val labels = Robolectric.buildActivity(PostJobSelectLabelActivity::class.java, nextStarted(PostJobSelectLabelActivity::class.java)).setup().get()
        return labels
    }

    private fun jobsOf(phone: String) = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.filter { it.phone == phone } }

    /** Job: the work type carries labels: the form is checked, nothing published until the label page is left. */
    @Test
    fun aFormWhoseWorkTypeCarriesLabelsIsPublishedFromTheLabelPage() {
        val phone = "13811140121"
        val labels = publishToTheLabelPage(phone)
        assertEquals(emptyList<Long>(), jobsOf(phone).map { it.pid })
        labels.onBackPressed()
        nextStarted(ArchitectureRecruitResultActivity::class.java)
        assertEquals(listOf(listOf(811L)), jobsOf(phone).map { job -> job.workTypes.map { it.first } })
    }

    /** Job: 跳过 tapped again while the label page publishes the checked form: the recruitment is published once. */
    @Test
    fun skipTappedTwiceOnTheLabelPagePublishesOnce() {
        val phone = "13811140125"
        val labels = publishToTheLabelPage(phone)
        val skip = onScreen(labels) { labels.findViewById(com.jz.scaffold.R.id.fl_navbar_right) }
        tap(labels, skip)
        tap(labels, skip)
        nextStarted(ArchitectureRecruitResultActivity::class.java)
        assertEquals(1, jobsOf(phone).size)
    }

    /** Job: another number in the text: its 获取验证码 sends that number a code (the code store of the sign-in's codes). */
    @Test
    fun anotherNumberOnTheFormGetsItsCode() {
        val form = fill("13811140123", "望京工地招模板木工2名，联系13911140123", workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"),
            workTypeNode(811, 3, 81, "模板木工"))
        val number = form.findViewById<View>(R.id.phone_input_view)
        assertEquals(View.VISIBLE, number.visibility)
        number.findViewById<View>(R.id.tv_get_code).performClick()
        fun sent() = (StandInServer.shared.routes.find("GET", "standin/sms")!!.handler.handle(ApiRequest("GET", StandInServer.HOST, "standin/sms",
            emptyMap(), mapOf("phone" to "13911140123"), emptyMap(), JsonObject(), null)) as JsonObject).get("total").asInt
        waitFor("the code sent") { sent() == 1 }
    }

    /** [phone]'s recruitment published at the located place with [text]; its change form opened from "my recruitments". */
    private fun openChangeForm(phone: String, text: String): ArchitectureModifyRecruitActivity {
        publish(phone, text, workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"), workTypeNode(811, 3, 81, "模板木工"))
        nextStarted(ArchitectureRecruitResultActivity::class.java)
        val pid = jobsOf(phone).single().pid
        assertEquals(0, WorkerListRepository.setFullTagStatus(pid.toString(), 0).blockingFirst().code)

        val mine = openMyRecruitments()
        fun row() = mine.tab()?.findViewById<RecyclerView>(R.id.rv_common)?.getChildAt(0)
        waitFor { row()?.findViewById<View>(R.id.tv_modify)?.isShown == true }
        row()!!.findViewById<View>(R.id.tv_modify).performClick()
        return Robolectric.buildActivity(ArchitectureModifyRecruitActivity::class.java, nextStarted(ArchitectureModifyRecruitActivity::class.java)).setup().get()
    }

    /** Job: published at a district (its code sent), the change form shows the city and the district by name. */
    @Test
    fun theChangeFormNamesTheDistrictPublishedAt() {
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities += listOf(CommonEndpoints.City("110000", "1", "北京", "北京市"), CommonEndpoints.City("110100", "110000", "北京", "北京市"),
                CommonEndpoints.City("110105", "110100", "朝阳区"))
        }
        val change = openChangeForm("13811140122", "望京工地招模板木工2名，日结")
        val address = change.findViewById<View>(R.id.pl_address).findViewById<TextView>(R.id.tv_address)
        waitFor("the place") { address.text.isNotEmpty() }
        assertTrue(address.text.toString(), address.text.startsWith("北京朝阳区"))
    }

    /** Job: another number on the change form: a wrong code is refused (the refusal shown, the number not taken), its own code publishes it. */
    @Test
    fun anotherNumberPublishesOnlyWithItsCode() {
        val phone = "13811140124"
        val other = "13911140124"
        val change = openChangeForm(phone, "望京工地招模板木工2名，日结")
        val number = change.findViewById<View>(R.id.pl_phone)
        number.findViewById<EditText>(R.id.et_phone).setText(other)
        // a finger's next tap, past the button's guard against double taps (500 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        number.findViewById<View>(R.id.tv_get_code).performClick()
        waitFor("the code sent") { smsCode(other) != null }
        val code = smsCode(other)!!
        fun confirm(typed: String) {
            number.findViewById<EditText>(R.id.et_phone_code).setText(typed)
            change.findViewById<View>(R.id.tv_publish_button).performClick()
        }
        fun contacts() = synchronized(WorkEndpoints.jobs) { WorkEndpoints.jobs.filter { it.uid == WorkEndpoints.uidOf(phone) }.map { it.phone } }
        ShadowToast.reset()
        confirm(((code.toInt() + 1) % 1_000_000).toString().padStart(code.length, '0'))
        waitFor("the refusal shown") { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        assertEquals(listOf(phone), contacts())
        confirm(code)
        waitFor("published with the other number") { contacts() == listOf(other) }
    }
}
