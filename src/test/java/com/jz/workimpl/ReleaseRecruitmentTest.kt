package com.jz.workimpl

import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.workimpl.keel.ui.activity.ReleaseRecruitmentBStep1Activity
import io.reactivex.Observable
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
        @GET("service/jobs/v2/self-list")
        fun getMyRecruit(@QueryMap map: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<JsonObject>>
    }

    private val phone = "1390000" + (1000..9999).random()

    @Before
    fun signIn() {
        val server = StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { it.replace(Regex("^https?://([^./]+)[^/]*/"), "http://$1.${StandInServer.HOST}/") }
        // the common layer's header interceptor (which sends the session's token) is not in yet
        val token = server.openSession(phone)
        // (the last one added sends its token: each test signs in as a new user)
        ApiManager.addGlobalInterceptor { chain -> chain.proceed(chain.request().newBuilder().header("token", token).build()) }
    }

    @After
    fun resetApi() = ApiManager.setBaseUrlMapper(null)

    private fun release(text: String): ReleaseRecruitmentBStep1Activity {
        val activity = Robolectric.buildActivity(ReleaseRecruitmentBStep1Activity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_description).setText(text)
        activity.findViewById<TextView>(R.id.bt_release).performClick()
        return activity
    }

    private fun myRecruits(status: Int) = ApiManager.getAnnotationApiService(MyRecruitApi::class.java)
        .getMyRecruit(mapOf("pagesize" to 20, "status" to status.toString(), "job_type" to 0, "pg" to 1))
        .blockingFirst().data.getAsJsonArray("project_list").map { it.asJsonObject }

    @Test
    fun publishedDescriptionStandsInMyRecruitments() {
        val activity = release("成都双流机场工地招普工10名，日结")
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
        assertEquals(pending, myRecruits(0))
        assertTrue(myRecruits(1).isEmpty())
    }

    @Test
    fun emptyDescriptionIsRefusedAndNothingIsKept() {
        val live = release("").viewModelForTest()
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()
        assertNull(live.value)
        assertTrue(myRecruits(0).isEmpty())
    }

    private fun ReleaseRecruitmentBStep1Activity.viewModelForTest() =
        androidx.lifecycle.ViewModelProvider(this)[com.jz.workimpl.keel.viewmodel.ReleaseRecruitmentBStep1ViewModel::class.java].workInfoLive
}
