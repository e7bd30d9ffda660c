package com.torlanex.workimpl

import android.os.Looper
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.jz.basic.network.ApiManager
import com.torlanex.workimpl.net.MApiOfWorkEncrypt
import com.torlanex.workimpl.repo.JobRepository
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.ui.collection.viewmodel.BrowsedViewModel
import com.torlanex.workimpl.ui.collection.viewmodel.CollectionViewModel
import com.torlanex.workimpl.ui.findworker.PossibleWorkerViewModel
import com.torlanex.jlongg.main.backendSessionOf
import com.torlanex.jlongg.main.endBackendSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import server.WorkEndpoints
import java.net.HttpURLConnection
import java.net.URL

/**
 * The work module's jobs against the stand-in backend, in the started app: recruitments the test
 * publishes through the app's own call fill the find-work list, which filters and sorts; a row's
 * detail opens; search finds them by word; a collected one shows on the collection page. (The
 * common layer's header interceptor, which sends the session token, is not in yet: the test adds
 * the header itself.) Work type ids and cities are the test's own, so others' posts don't mix in.
 */
@RunWith(RobolectricTestRunner::class)
class WorkJobsTest {

    companion object {
        private const val PHONE = "13900000009"
    }

    @Before
    fun pointAtStandIn() {
        val server = StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        backendSessionOf(PHONE)
    }

    @After
    fun resetApi() {
        ApiManager.setBaseUrlMapper(null)
        endBackendSession()
    }

    private fun publish(description: String, city: String, workType: String): Long {
        val published = PublishRecruitmentRepository.publishRecruitment(
            pro_description = description, telphone = PHONE, linkman_name = "周老板", address_code = city, work_type = workType,
        ).blockingFirst()
        assertTrue(published.msg, published.success())
        return published.data!!.work_info!!.pid
    }

    @Test
    fun findWorkListShowsPostedJobsAndOpensADetail() {
        val first = publish("成都天府新区厂房招焊工3名，包吃住", "510100", "9101")
        val second = publish("成都双流机场扩建招架子工6名", "510100", "9102")

        val page = WorkListRepository.getFindJobListFromMix(null, "9101,9102", null, null, 1).blockingFirst()
        assertTrue(page.msg, page.success())
        val rows = page.data!!.list!!.map { it.work_info!! }
        assertEquals(listOf(second, first), rows.map { it.pid })
        assertEquals("成都双流机场扩建招架子工", rows.first().pro_title)

        val detail = WorkRelatedRepository.getRecruitmentDetail(rows.first().pid.toString(), null, null, null, true, null, null, null, null, 1)
            .blockingFirst()
        assertTrue(detail.success())
        assertEquals(second, detail.data!!.project!!.pid)
        assertEquals("成都双流机场扩建招架子工6名", detail.data!!.project!!.pro_description)
        assertEquals(0, detail.data!!.my_info!!.is_keep)

        val missing = WorkRelatedRepository.getRecruitmentDetail("999999", null, null, null, true, null, null, null, null, 1).blockingFirst()
        assertFalse(missing.success())
    }

    @Test
    fun cityAndWorkTypeNarrowTheListAndNewestSortsByTime() {
        val kunming = publish("昆明呈贡新区安置房招抹灰工", "530100", "9103")
        val guiyang = publish("贵阳观山湖区写字楼招抹灰工", "520100", "9103")
        publish("贵阳花溪区招油漆工两名", "520100", "9104")

        val inKunming = WorkListRepository.getFindJobListFromMix("530100", "9103", null, null, 1).blockingFirst()
        assertEquals(listOf(kunming), inKunming.data!!.list!!.map { it.work_info!!.pid })
        val newest = WorkListRepository.getFindJobListFromNewest(null, "9103", null, null, 1).blockingFirst()
        assertEquals(listOf(guiyang, kunming), newest.data!!.list!!.map { it.work_info!!.pid })

        val tooShort = PublishRecruitmentRepository.publishRecruitment(
            pro_description = "招人", telphone = PHONE, address_code = "510100", work_type = "9103",
        ).blockingFirst()
        assertEquals(WorkEndpoints.CODE_BAD_DESCRIPTION, tooShort.code)
    }

    @Test
    fun searchFindsPostedJobsByWordWithinTheChosenCities() {
        val crane = publish("西安高新区工地招塔吊司机一名，持证上岗", "610100", "9105")
        publish("西安曲江招钢筋工", "610100", "9106")
        val api = ApiManager.getAnnotationApiService(MApiOfWorkEncrypt::class.java)
        fun search(vararg params: Pair<String, Any>) =
            api.searchWork(hashMapOf<String, Any>("pg" to 1, "pagesize" to 20, "work_type" to "", *params)).blockingFirst()

        val found = search("search_text" to "塔吊")
        assertTrue(found.success())
        assertEquals(listOf(crane), found.data!!.list!!.map { it.work_info!!.pid })
        assertEquals(emptyList<Long>(), search("search_text" to "塔吊", "city_code" to "510100,500100").data!!.list!!.map { it.work_info!!.pid })
    }

    @Test
    fun aCollectedJobShowsOnTheCollectionPageUntilDropped() {
        val pid = publish("兰州新区物流园招叉车司机", "620100", "9107")
        assertTrue(JobRepository().jobFavorite(pid.toString(), 1).blockingFirst().success())
        val detail = WorkRelatedRepository.getRecruitmentDetail(pid.toString(), null, null, null, true, null, null, null, null, 1).blockingFirst()
        assertEquals(1, detail.data!!.my_info!!.is_keep)

        val viewModel = CollectionViewModel(RuntimeEnvironment.getApplication())
        viewModel.getCollectionJob(1)
        val collected = await(viewModel.jobList)!!
        assertEquals(listOf(pid), collected.map { it.work_info!!.pid })

        viewModel.deleteCollectionData(collected.first())
        assertEquals(pid, await(viewModel.deleteCollection)!!.work_info!!.pid)
        assertFalse(JobRepository().jobFavorite("999999", 1).blockingFirst().success())
        viewModel.jobList.value = null
        viewModel.getCollectionJob(1)
        assertEquals(emptyList<Long>(), await(viewModel.jobList)!!.map { it.work_info!!.pid })
    }

    @Test
    fun openedJobsShowInTheBrowsingRecordsLastOpenedFirst() {
        val mine = listOf(publish("银川金凤区招电焊工", "640100", "9109"), publish("银川兴庆区招瓦工", "640100", "9109"))
        fun open(pid: Long) = WorkRelatedRepository.getRecruitmentDetail(pid.toString(), null, null, null, true, null, null, null, null, 1).blockingFirst()
        open(mine[0]); open(mine[1]); open(mine[0])

        val viewModel = BrowsedViewModel(RuntimeEnvironment.getApplication())
        viewModel.getFindJobRecord(1)
        val records = await(viewModel.jobList)!!
        assertEquals(mine, records.map { it.work_info!!.pid }.filter { it in mine })

        viewModel.deleteFindJobRecordData(records.first { it.work_info!!.pid == mine[0] })
        assertEquals(mine[0], await(viewModel.deleteFindJob)!!.work_info!!.pid)
        viewModel.jobList.value = null
        viewModel.getFindJobRecord(1)
        assertEquals(listOf(mine[1]), await(viewModel.jobList)!!.map { it.work_info!!.pid }.filter { it in mine })
    }

    @Test
    fun findWorkerListFiltersByCity() {
        postWorker(mapOf("uid" to 8101, "name" to "陈师傅", "city_code" to "500100", "work_type" to "9108", "work_type_name" to "木工"))
        postWorker(mapOf("uid" to 8102, "name" to "刘师傅", "city_code" to "510100", "work_type" to "9108", "work_type_name" to "木工"))
        val page = WorkerListRepository.getFindWorkerList("500100", "9108", 1, null, 1).blockingFirst()
        assertTrue(page.success())
        val workers = page.data!!.list!!
        assertEquals(listOf("陈师傅"), workers.map { it.user_info!!.show_name })
        assertEquals("木工", workers.first().work_info!!.first()!!.name)

        // the workers who may fit a recruitment: its work type, its city first
        val pid = publish("重庆江北招木工两名，长期", "500100", "9108")
        val viewModel = PossibleWorkerViewModel(RuntimeEnvironment.getApplication())
        viewModel.getPossibleWorkerData(pid.toString(), 1)
        assertEquals(listOf("陈师傅", "刘师傅"), await(viewModel.mWorkersData)!!.list!!.map { it.user_info!!.show_name })
    }

    private fun <T> await(data: LiveData<T>): T? {
        val deadline = System.currentTimeMillis() + 10_000
        while (data.value == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return data.value
    }

    /** A worker's card, posted to the stand-in's own page as the app's users publish theirs. */
    private fun postWorker(body: Map<String, Any>) {
        val c = URL("http://mapi.${StandInServer.HOST}/standin/resume/publish").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        assertEquals(0, JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject.get("code").asInt)
    }
}
