package com.torlanex.workimpl.ui.diverting

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.jz.basic.network.ApiManager
import com.jz.workimpl.R
import com.torlanex.userimpl.serviceimpl.TokenManagerImpl
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/** The page after a finished record: the recruitments of the user's city, from the backend. */
@RunWith(RobolectricTestRunner::class)
class DivertPageActivityTest {

    @After
    fun resetApi() {
        ApiManager.setBaseUrlMapper(null)
        // the app keeps its interceptors for the run: later tests' requests must not carry this test's session
        session = null
    }

    @Test
    fun showsTheCitysRecruitmentsAndTheFinishedRecord() {
        val server = StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { it.replace(Regex("^https?://([^./]+)[^/]*/"), "http://$1.${StandInServer.HOST}/") }
        // Appends a random 1000–9999 to the seven-digit head, giving an 11-digit phone.
        val phone = "1390000" + (1000..9999).random()
        val token = server.openSession(phone)
        session = token
        ApiManager.addGlobalInterceptor { chain ->
            val t = session
            // The token from TokenManagerImpl's headers is used when there is one; otherwise this
            // test's session is used. Once session is null, requests pass through unchanged.
            chain.proceed(if (t == null) chain.request() else chain.request().newBuilder().header("token", TokenManagerImpl.sessionHeaders()?.get("token") ?: t).build())
        }
        val description = "成都武侯区装修工地招木工3名，包吃住"
        // The recruitment is published in 510100, the same city the page is opened for, so the
        // page's list can include it.
        assertTrue(PublishRecruitmentRepository.publishRecruitment(
            pro_description = description, telphone = phone, address_code = "510100", work_type = "106",
        ).blockingFirst().success())

        val intent = Intent(RuntimeEnvironment.getApplication(), DivertPageActivity::class.java)
            .putExtra("record_type", 2).putExtra("city_code", "510100").putExtra("city_name", "成都")
            .putExtra("work_type_code", "").putStringArrayListExtra("work_type_names", arrayListOf("木工"))
        val activity = Robolectric.buildActivity(DivertPageActivity::class.java, intent).setup().get()
        // With record_type 2 the header reads 记账已完成.
        assertEquals("记账已完成", activity.findViewById<TextView>(R.id.tv_desc).text.toString())
        assertEquals("成都", activity.findViewById<TextView>(R.id.cbtv_location).text.toString())

        val list = activity.findViewById<RecyclerView>(R.id.rv_work_info)
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 seconds, idling the main looper so that responses posted to it reach
        // the adapter.
        while ((list.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        // Layout creates the rows whose titles are read next.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text.toString() }
        // (the backend titles a recruitment from its description)
        assertTrue(titles.toString(), titles.any { it.startsWith("成都武侯区装修工地招木工") })
    }

    private companion object {
        /**
         * Volatile, because the interceptor reads the field on the HTTP client's threads while the
         * test thread writes it.
         */
        @Volatile
        var session: String? = null
    }
}
