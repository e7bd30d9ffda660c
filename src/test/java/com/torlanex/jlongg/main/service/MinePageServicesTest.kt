package com.torlanex.jlongg.main.service

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.network.ApiManager
import com.jz.common.keel.model.dto.setupconfig.SetupConfigBean
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.scaffold.navbar.NavbarView
import com.torlanex.jlongg.main.AppMainActivity
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.jlongg.main.forgetEarlierViewModelFactory
import com.torlanex.jlongg.main.keepWorkTypeTree
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.rowWithText
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.touchRow
import com.torlanex.jlongg.main.useStandInHosts
import com.torlanex.jlongg.main.waitFor
import com.torlanex.jlongg.main.workTypeNode
import com.torlanex.userimpl.signInThroughLoginPage
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity
import com.torlanex.workimpl.ui.cityselector.CitySelectorActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.CommonEndpoints
import server.CommonEndpoints.City
import server.WorkFindEndpoints

/** The mine tab's entries that reach other parts through the app's services: the worker card, real-name authentication and the customer service. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MinePageServicesTest {

    @Before
    fun backend() {
        useStandInHosts()
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities.clear()
            CommonEndpoints.cities += listOf(City("510000", "1", "四川", "四川省"), City("510100", "510000", "成都", "成都市"))
        }
        forgetEarlierViewModelFactory()
    }

    /**
     * Clears the host mapping useStandInHosts set, so the next test starts from plain hosts.
     */
    @After
    fun plainHostOff() = ApiManager.setBaseUrlMapper(null)

    /**
     * EXTRA_TAB with TAB_MINE makes the main page open on the mine tab instead of its default.
     */
    private fun mineTab(phone: String): AppMainActivity {
        signInThroughLoginPage(phone)
        val intent = Intent(UclientApplication.getInstance(), AppMainActivity::class.java).putExtra(AppMainActivity.EXTRA_TAB, AppMainActivity.TAB_MINE)
        return Robolectric.buildActivity(AppMainActivity::class.java, intent).setup().get()
    }

    /**
     * Measures and lays out the list at a fixed 240 by 1200 px so its rows are bound even if the
     * page has not laid it out; only rows that are themselves TextViews are kept. With the two
     * cities seeded, the province list yields one row, 四川.
     */
    private fun rows(list: RecyclerView): List<TextView> {
        list.measure(View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 240, 1200)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it) as? TextView }
    }


    /**
     * Job: a worker without a card taps the name, then 发布名片: each opens the card's city selector; the place and the work
     * type picked there are published as the worker's card, and the find-work tab shows.
     */
    @Test
    fun publishCardFromTheMineTab() {
        val phone = "13811170001"
        val main = mineTab(phone)
        // The third argument of 71 and 72 is the first node's id 7, putting both under 建筑; the ids
        // reappear in the published card.
        keepWorkTypeTree(workTypeNode(7, 1, 0, "建筑"), workTypeNode(71, 2, 7, "木工"), workTypeNode(72, 2, 7, "瓦工"))
        val publish = main.findViewById<View>(com.jz.userimpl.R.id.iv_publish_business_card)
        waitFor("the card's publish entry") { publish.isShown }

        // Tapping the name first: its city selector start is consumed here, so the next
        // nextStarted sees the one from the publish entry.
        tap(main, main.findViewById(com.jz.userimpl.R.id.ll_user_info))
        assertEquals(CitySelectorActivity.CitySelectorType.NEW_USER_EXPECTED_CITY, nextStarted(CitySelectorActivity::class.java).getStringExtra("citySelectorType"))
        tap(main, publish)
        val cityPage = Robolectric.buildActivity(CitySelectorActivity::class.java, nextStarted(CitySelectorActivity::class.java)).setup().get()
        val provinces = cityPage.findViewById<RecyclerView>(com.jz.common.R.id.rv_province)
        // The city tree loads asynchronously; poll every 50 ms until the province list has rows.
        waitFor("the city tree", stepMs = 50) { (provinces.adapter?.itemCount ?: 0) > 0 }
        // Picking the province fills the district list read next.
        touchRow(provinces, rows(provinces).single { it.text == "四川" })
        val places = cityPage.findViewById<RecyclerView>(com.jz.common.R.id.rv_district)
        touchRow(places, rows(places).single { it.text == "成都" })
        // The navbar's right view confirms the city and leads on to the work-type selector.
        cityPage.findViewById<NavbarView>(com.jz.workimpl.R.id.city_navbar_view).navbarRightLayoutView.performClick()

        val selector = Robolectric.buildActivity(WorkTypeSelectorActivity::class.java, nextStarted(WorkTypeSelectorActivity::class.java)).setup().get()
        val level2 = selector.findViewById<RecyclerView>(com.jz.workimpl.R.id.rv_level2)
        waitFor("the work types") { level2.rowWithText("瓦工") != null }
        tap(selector, level2.rowWithText("瓦工")!!.findViewById(com.jz.workimpl.R.id.tv_title))
        selector.findViewById<View>(com.jz.workimpl.R.id.bt_confirm).performClick()

        // The backend keeps cards by phone; wait until this phone's card arrives.
        waitFor("the card kept by the backend") { synchronized(WorkFindEndpoints.cards) { WorkFindEndpoints.cards[phone] } != null }
        val card = synchronized(WorkFindEndpoints.cards) { WorkFindEndpoints.cards[phone]!! }
        // 72 is the id given to 瓦工 in the tree above, and 510100 is the code seeded for 成都 in
        // backend().
        assertEquals("72", card.get("work_types").asString)
        assertEquals("510100", card.get("expect_addr").asString)
        // After publishing, a main page is started with the find-work tab as its EXTRA_TAB.
        assertEquals(AppMainActivity.TAB_FIND_WORK, nextStarted(AppMainActivity::class.java).getStringExtra(AppMainActivity.EXTRA_TAB))
        waitFor("the selector closed") { selector.isFinishing }
    }

    /** Job: 去实名 opens the real-name authentication page; 联系客服 dials the hotline of the backend's customer-service settings. */
    @Test
    fun realNameAndCustomerServiceFromTheMineTab() {
        // Saved before the main page is built, so the customer-service cell can read customerTel
        // from wechat_customer_config.
        SetupConfigManager.saveSetupConfig(SetupConfigBean().apply { put("wechat_customer_config", "{\"customerTel\":\"400-800-1234\"}") })
        val main = mineTab("13811170002")
        val certification = main.findViewById<View>(com.jz.userimpl.R.id.tv_certification)
        waitFor("the 去实名 entry") { certification.isShown }
        tap(main, certification)
        val page = nextStarted(Class.forName("com.jz.common.webview.H5Activity"))
        assertEquals("https://h5.app.example/user/realname/auth", page.getParcelableExtra<H5ParamsBean>(H5Helper.H5_PARAMS)!!.h5Url)

        // The services block's cells are matched by the text of their tv_func_name, not by
        // position.
        val cells = main.findViewById<View>(com.jz.userimpl.R.id.layout_func_block_my_service).findViewById<RecyclerView>(com.jz.userimpl.R.id.rv_function)
        waitFor("the services block") { cells.childCount > 0 }
        val service = (0 until cells.childCount).map { cells.getChildAt(it) }
            .first { it.findViewById<TextView>(com.jz.userimpl.R.id.tv_func_name)?.text?.toString() == "联系客服" }
        touchRow(cells, service)
        // Read from the application's record of started activities, where the dial intent lands.
        val dial = shadowOf(UclientApplication.getInstance()).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // ACTION_DIAL with a tel: URI holding the saved number: the dialer opens and no call is
        // placed.
        assertEquals("tel:400-800-1234", dial.dataString)
    }
}
