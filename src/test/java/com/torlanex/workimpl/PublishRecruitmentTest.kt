package com.torlanex.workimpl

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.jz.common.utils.CommonLocationInfo
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.workimpl.R
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.pickSpecialties
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.ui.myrecruit.MyRecruitActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.ArchitectureRecruitResultActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.PublishRecruitmentActivity
import com.torlanex.jlongg.main.workTypeNode
import com.torlanex.jlongg.main.keepWorkTypeTree
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.CommonEndpoints
import server.PlaceEndpoints
import server.StandInServer

/**
 * Publishing a recruitment from the program's start: a signed-in user opens "my recruitments" from
 * the mine tab, taps 发布新岗位, picks a work type on the selector page, takes the phone's located
 * place, writes the description with the contact phone and publishes; the backend keeps the
 * recruitment and the result page opens.
 */
@RunWith(RobolectricTestRunner::class)
class PublishRecruitmentTest {

    @Before
    fun startBackend() {
        StandInServer.startForApp()
        forgetEarlierViewModelFactory()
    }

    @Test
    fun signedInUserPublishesARecruitmentFromMyRecruitments() {
        val app = UclientApplication.getInstance()
        val phone = "13811140007"
        // The phone's tree of work types and its GPS place (what the device knows).
        keepWorkTypeTree(workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"), workTypeNode(811, 3, 81, "模板木工"))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        CommonLocationInfoUtil.saveGpsLocationInfo(CommonLocationInfo(
            provinceCode = "110000", provinceName = "北京市", cityCode = "110100", cityName = "北京市",
            hometownCode = "110105", hometownName = "朝阳区", street = "望京街", streetNum = "10号", aoiName = "望京SOHO", latitude = 39.99, longitude = 116.48,
        ))
        val page = openPublishForm(phone)
        val form = page.getCurrentFragment()!!.requireView()

        // the work type, on the selector page
        form.findViewById<View>(R.id.pr_work_type).findViewById<View>(R.id.tv_work_type).performClick()
        pickSpecialties(page, "木工", "模板木工")
        assertEquals("模板木工", form.findViewById<TextView>(R.id.tv_work_type).text.toString())

        // the located place, then the description with the contact phone
        waitFor { form.findViewById<View>(R.id.ll_location).isShown }
        form.findViewById<View>(R.id.tv_use_location).performClick()
        assertEquals("北京市朝阳区望京街10号望京SOHO", form.findViewById<TextView>(R.id.tv_address).text.toString())
        // the form words a description from the place and work type (the backend's, else its own)
        waitFor { form.findViewById<EditText>(R.id.et_job_describe).text.contains("招模板木工") }
        form.findViewById<EditText>(R.id.et_job_describe).setText("望京工地招模板木工3名，包住，联系$phone")
        val publish = form.findViewById<TextView>(R.id.tv_publish_button)
        assertTrue(publish.isEnabled)
        publish.performClick()

        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == ArchitectureRecruitResultActivity::class.java.name }
        assertEquals(ArchitectureRecruitResultActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(page.isFinishing)
        val newest = WorkListRepository.getFindJobListFromNewest("110105", null, null, null, 1).blockingFirst()
        assertEquals(listOf("望京工地招模板木工3名，包住，联系$phone"), newest.data!!.list!!.map { it.work_info!!.pro_description })
    }

    /** Job: without the location permission the form offers the city AMap's IP location finds for the network. */
    @Test
    fun formWithoutLocationPermissionOffersTheNetworksCity() {
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities += listOf(CommonEndpoints.City("510000", "1", "四川", "四川省"), CommonEndpoints.City("510100", "510000", "成都", "成都市"))
        }
        PlaceEndpoints.networkLocation = PlaceEndpoints.NetworkLocation("四川省", "成都市")
        val form = openPublishForm("13811140008").getCurrentFragment()!!.requireView()

        waitFor("the network's city") { form.findViewById<View>(R.id.ll_location).isShown }
        assertEquals("成都市", form.findViewById<TextView>(R.id.tv_location).text.toString())
        form.findViewById<View>(R.id.tv_use_location).performClick()
        assertEquals("成都市", form.findViewById<TextView>(R.id.tv_address).text.toString())
    }

    /** Job: at the network's city (no district known) the form words its description from the city and the work type. */
    @Test
    fun descriptionAtTheNetworksCityNamesTheCityAndWorkType() {
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities += listOf(CommonEndpoints.City("510000", "1", "四川", "四川省"), CommonEndpoints.City("510100", "510000", "成都", "成都市"))
        }
        PlaceEndpoints.networkLocation = PlaceEndpoints.NetworkLocation("四川省", "成都市")
        keepWorkTypeTree(workTypeNode(8, 1, 0, "建筑"), workTypeNode(81, 2, 8, "木工"), workTypeNode(811, 3, 81, "模板木工"))
        val page = openPublishForm("13811140009")
        val form = page.getCurrentFragment()!!.requireView()
        waitFor("the network's city") { form.findViewById<View>(R.id.ll_location).isShown }
        form.findViewById<View>(R.id.tv_use_location).performClick()
        form.findViewById<View>(R.id.pr_work_type).findViewById<View>(R.id.tv_work_type).performClick()
        pickSpecialties(page, "木工", "模板木工")
        waitFor("the description") { form.findViewById<EditText>(R.id.et_job_describe).text.contains("招模板木工") }
        assertEquals("成都市招模板木工", form.findViewById<EditText>(R.id.et_job_describe).text.toString())
    }

    /** [phone] signed in, then mine tab → 职位管理 → 发布新岗位: the publishing form. */
    private fun openPublishForm(phone: String): PublishRecruitmentActivity {
        val app = UclientApplication.getInstance()
        signInThroughLoginPage(phone)
        val main = Robolectric.buildActivity(AppMainActivity::class.java, android.content.Intent(app, AppMainActivity::class.java)
            .putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)).setup().get()
        main.findViewById<View>(com.jz.userimpl.R.id.ll_position).performClick()
        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        fun tab() = mine.mParentFragment.fragments.getOrNull(mine.findViewById<ViewPager2>(R.id.vp_recruit).currentItem)?.view
        waitFor { tab()?.findViewById<View>(R.id.tv_publish_middle) != null }
        tab()!!.findViewById<View>(R.id.tv_publish_middle).performClick()
        waitFor { shadowOf(app).peekNextStartedActivity()?.component?.className == PublishRecruitmentActivity::class.java.name }
        return Robolectric.buildActivity(PublishRecruitmentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }
}
