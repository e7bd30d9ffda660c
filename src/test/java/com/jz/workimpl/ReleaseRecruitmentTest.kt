/*
 * Publishes recruitments through the app's own screen and repositories against StandInServer, then
 * reads them back through the self-list call. Each test signs in a fresh random phone in signIn
 * and ends that session in resetApi, while every API base URL is rewritten toward
 * StandInServer.HOST. release drives the step-one activity, whose view model's workInfoLive the
 * test then polls. publish goes straight to PublishRecruitmentRepository. myRecruits lists the
 * user's recruitments of one status.
 */
package com.jz.workimpl

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.workimpl.keel.ui.activity.ReleaseRecruitmentBStep1Activity
import io.reactivex.Observable
import com.torlanex.jlongg.main.backendSessionOf
import com.torlanex.jlongg.main.endBackendSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.http.GET
import retrofit2.http.QueryMap
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkListRepository
import org.junit.Assert.assertFalse
import server.RecruitEndpoints
import server.StandInServer

/**
 * Publishing a recruitment from the description page (plan B, step one) against the stand-in
 * backend; the draft then stands in the user's "my recruitments" under 待发布 (status 7).
 */
@RunWith(RobolectricTestRunner::class)
class ReleaseRecruitmentTest {

    /** The common layer's "my recruitments" call (MApiOfCommon.getMyRecruit), until that layer is in. */
    @com.jz.basic.network.annotation.BaseUrlDec("https://mapi.service.example/")
    interface MyRecruitApi {
        /**
         * The base URL on the interface is rewritten by the mapper set in signIn, so this call
         * reaches StandInServer.
         */
        @GET("service/jobs/v2/self-list")
        fun getMyRecruit(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<JsonObject>>
    }

    /**
     * JUnit makes a new instance per test, so each test signs in under its own number with a
     * suffix from 1000 to 9999.
     */
    private val phone = "1390000" + (1000..9999).random()

    @Before
    fun signIn() {
        val server = StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { it.replace(Regex("^https?://([^./]+)[^/]*/"), "http://$1.${StandInServer.HOST}/") }
        // the common layer's header interceptor (which sends the session's token) is not in yet
        val token = backendSessionOf(phone)
    }

    @After
    fun resetApi() {
        ApiManager.setBaseUrlMapper(null)
        // Ending the session keeps the next test's sign-in separate.
        endBackendSession()
    }

    /**
     * Types the description and taps release, returning the activity so the caller can reach its
     * view model.
     */
    private fun release(text: String): ReleaseRecruitmentBStep1Activity {
        val activity = Robolectric.buildActivity(ReleaseRecruitmentBStep1Activity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_description).setText(text)
        activity.findViewById<TextView>(R.id.bt_release).performClick()
        return activity
    }

    /**
     * Asks for page 1 with up to 20 entries of one status. blockingFirst waits for the reply, and
     * each element of project_list is read as an object.
     */
    private fun myRecruits(status: Int) = ApiManager.getAnnotationApiService(MyRecruitApi::class.java)
        .getMyRecruit(mapOf("pagesize" to 20, "status" to status.toString(), "job_type" to 0, "pg" to 1))
        .blockingFirst().data.getAsJsonArray("project_list").map { it.asJsonObject }

    @Test
    fun publishedDescriptionStandsInMyRecruitments() {
        val activity = release("成都双流机场工地招普工10名，日结")
        // Polls for up to ten seconds in 20 ms steps, idling the main looper each time so values
        // posted to the live data are delivered.
        val deadline = System.currentTimeMillis() + 10_000
        val live = activity.viewModelForTest()
        while (live.value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        val work = live.value!!.asJsonObject
        assertEquals(7, work["status"].asInt)
        val pending = myRecruits(7)
        assertEquals(listOf(work["pid"].asLong), pending.map { it["pid"].asLong })
        assertEquals("成都双流机场工地招普工10名，日结", pending.single()["pro_description"].asString)
        // Asking with status 0 returns the same single entry.
        assertEquals(pending, myRecruits(0))
        // Nothing is in the status 1 list yet.
        assertTrue(myRecruits(1).isEmpty())
    }

    @Test
    fun emptyDescriptionIsRefusedAndNothingIsKept() {
        val live = release("").viewModelForTest()
        // A fixed wait of half a second; a null value after it means nothing was published.
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()
        assertNull(live.value)
        assertTrue(myRecruits(0).isEmpty())
    }

    /**
     * Without id a new recruitment is made; with id the existing one is edited. The assert uses
     * the reply's msg as its failure text, and the pid is read from work_info.
     */
    private fun publish(description: String, id: Int? = null) = PublishRecruitmentRepository.publishRecruitment(
        pro_description = description, telphone = phone, address_code = "110100", work_type = "106", id = id,
    ).blockingFirst().also { assertTrue(it.msg, it.success()) }.data!!.work_info!!.pid

    /** What the edit page and the close button send (modifyRecruitment, stopEnterpriseWork). */
    @Test
    fun editingKeepsThePidAndClosingTakesItOffTheLists() {
        val pid = publish("北京亦庄仓库招装卸工4名，按件计")
        // Editing through id returns the same pid, and the new text replaces the old one.
        assertEquals(pid, publish("北京亦庄仓库招装卸工6名，按件计，包午餐", id = pid.toInt()))
        val live = myRecruits(1)
        assertEquals(listOf(pid), live.map { it["pid"].asLong })
        assertEquals("北京亦庄仓库招装卸工6名，按件计，包午餐", live.single()["pro_description"].asString)

        val api = ApiManager.getAnnotationApiService(MApiOfWork::class.java)
        // Closing moves the entry from the status 1 list to the status 4 list.
        assertTrue(api.stopEnterpriseWork(mapOf("pid" to pid)).blockingFirst().success())
        assertTrue(myRecruits(1).isEmpty())
        assertEquals(listOf(pid), myRecruits(4).map { it["pid"].asLong })
        // Page 1 of the newest list for the same address_code must no longer hold the closed pid.
        val newest = WorkListRepository.getFindJobListFromNewest("110100", null, null, null, 1).blockingFirst()
        assertFalse(newest.data!!.list!!.any { it.work_info!!.pid == pid })
        // someone else's recruitment is not closed
        val others = com.torlanex.jlongg.main.postRecruitment("13900000998", "北京大兴工地招钢筋工3名")
        assertFalse(api.stopEnterpriseWork(mapOf("pid" to others)).blockingFirst().success())
    }

    @Test
    fun vipReopeningStaysUnpaidUntilPaid() {
        // openVipEnterpriseWork takes the pid as a string.
        val pid = publish("北京通州小区招保洁2名，做六休一").toString()
        val api = ApiManager.getAnnotationApiService(MApiOfWork::class.java)
        // CODE_UNPAID comes back until grantPaid is called for this phone; after that the same
        // call succeeds.
        assertEquals(RecruitEndpoints.CODE_UNPAID, api.openVipEnterpriseWork(pid).blockingFirst().code)
        RecruitEndpoints.grantPaid(phone)
        assertTrue(api.openVipEnterpriseWork(pid).blockingFirst().success())
    }

    /**
     * ViewModelProvider returns the instance already kept in the activity's ViewModelStore for
     * this class key instead of making a new one.
     */
    private fun ReleaseRecruitmentBStep1Activity.viewModelForTest() =
        androidx.lifecycle.ViewModelProvider(this)[com.jz.workimpl.keel.viewmodel.ReleaseRecruitmentBStep1ViewModel::class.java].workInfoLive
}
