package com.torlanex.workimpl

import android.app.Application
import android.os.Looper
import com.jz.basic.network.ApiManager
import com.torlanex.workimpl.bean.bean.PostJobSnapshot
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTagDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTagValueDto
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.viewmodel.PostJobViewmodel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.torlanex.jlongg.main.backendSessionOf
import com.torlanex.jlongg.main.endBackendSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer

/**
 * The publish page's view model in the started app: a recruitment it posts stands on the backend's
 * lists, a refused one comes back as the backend's tip; the licences offered follow the work types
 * chosen, and a chosen licence the new work types no longer ask about is dropped.
 */
@RunWith(RobolectricTestRunner::class)
class PostJobViewmodelTest {

    /**
     * Seven fixed characters plus four random digits (1000 to 9999) make an 11-character number;
     * JUnit builds a new instance per test, so each test draws its own.
     */
    private val phone = "1380000" + (1000..9999).random()

    @Before
    fun signIn() {
        val server = StandInServer.startForApp()
        ApiManager.setBaseUrlMapper { it.replace(Regex("^https?://([^./]+)[^/]*/"), "http://$1.${StandInServer.HOST}/") }
        backendSessionOf(phone)
    }

    @After
    fun resetApi() {
        // Passing null clears the rewrite, so later test classes see the URLs unmapped.
        ApiManager.setBaseUrlMapper(null)
        endBackendSession()
    }

    private fun viewModel() = PostJobViewmodel(RuntimeEnvironment.getApplication() as Application, 1, null)

    @Test
    fun postedRecruitmentStandsOnTheListsAndARefusalIsTold() {
        val vm = viewModel()
        val tips = mutableListOf<String>()
        // With Dispatchers.Unconfined the collector runs in the emitting thread, so a tip is in
        // the list as soon as it is emitted, with no looper to drain.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch { vm.tipFlow.collect { tips.add(it) } }
        val snapshot = PostJobSnapshot(
            workTimeType = 1, workTypeIds = listOf(106L), areaCode = "440306", cityCode = "440300", provinceCode = "440000",
            addressName = "宝安区福永街道", detail = "深圳宝安招木工5名，包吃住，日结", telephone = phone,
        )

        // !! fails the test if the post is refused; result.snapshot.id is the new recruitment's
        // pid.
        val result = runBlocking { vm.postJob(1, snapshot, null) }!!
        assertEquals(1, result.action)
        val pid = result.snapshot.id!!
        val newest = WorkListRepository.getFindJobListFromNewest("440306", null, null, null, 1).blockingFirst()
        // single() requires exactly one entry with that pid on the newest list for the snapshot's
        // area code.
        assertEquals("深圳宝安招木工5名，包吃住，日结", newest.data!!.list!!.single { it.work_info!!.pid == pid }.work_info!!.pro_description)

        // no work type: the backend refuses it, the page is told why and keeps its form
        assertNull(runBlocking { vm.postJob(1, snapshot.copy(workTypeIds = emptyList()), null) })
        // The successful post emitted no tip; the refusal emitted exactly one.
        assertEquals(listOf("请选择工种"), tips)
        collector.cancel()
    }

    @Test
    fun licencesFollowTheWorkTypesChosen() {
        val vm = viewModel()
        // Each work type carries a 证书 group (14) holding the given licences and a 福利 group (3)
        // that stays the same, so only the 证书 values differ between types.
        fun workType(id: Long, vararg licences: Pair<Long, String>) = WorkTypeBean(id = id, name = "工种$id", tags = listOf(
            WorkTypeTagDto(14, "证书", licences.map { WorkTypeTagValueDto(it.first, it.second) }),
            WorkTypeTagDto(3, "福利", listOf(WorkTypeTagValueDto(900, "包吃"))),
        ))
        // Idles the main looper five times, sleeping 10 ms between passes, so work handed back
        // from other threads reaches the flows.
        fun settle() = repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

        vm.setWorkType(listOf(workType(1, 11L to "电工证", 12L to "焊工证"), workType(2, 12L to "焊工证")))
        settle()
        // Licence 12 is offered by both work types but appears once, in first-seen order.
        assertEquals(listOf(11L, 12L), vm.licensesOptionsFlow.value.map { it.id })
        vm.setLicenses(listOf(11L, 12L))
        settle()
        assertEquals(listOf("电工证", "焊工证"), vm.licensesSelectedFlow.value.map { it.name })

        vm.setWorkType(listOf(workType(2, 12L to "焊工证")))
        settle()
        assertEquals(listOf(12L), vm.licensesOptionsFlow.value.map { it.id })
        // Licence 11 was selected, but no chosen work type offers it any more, so it is dropped;
        // 12 stays selected.
        assertEquals(listOf("焊工证"), vm.licensesSelectedFlow.value.map { it.name })
        // Comparing with == false makes a null answer fail, like true does.
        assertTrue(vm.isEnterprise(vm.workTypeFlow.value) == false)
    }
}
