package com.torlanex.workimpl

import com.jz.basic.network.ApiManager
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkerListRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import server.StandInServer
import server.WorkEndpoints

/**
 * The work module's jobs against the stand-in backend, through its repositories: the find-work
 * list, a detail opened from a list row, the find-worker list, and publishing a recruitment that
 * then leads the list. (The common layer's header interceptor, which sends the session token, is
 * not in yet: the test adds the header itself.)
 */
class WorkJobsTest {

    companion object {
        private const val PHONE = "13900000009"

        @BeforeClass
        @JvmStatic
        fun pointAtStandIn() {
            val server = StandInServer.shared
            ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
            val token = server.openSession(PHONE)
            ApiManager.addGlobalInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("token", token).build())
            }
        }
    }

    @Test
    fun findWorkListOpensDetailOfARow() {
        val page = WorkListRepository.getFindJobListFromMix(null, null, null, null, 1).blockingFirst()
        assertTrue(page.msg, page.success())
        val rows = page.data!!.list!!
        assertTrue(rows.size >= 3)
        val first = rows.first().work_info!!
        assertTrue(first.pro_title!!.isNotEmpty())

        val detail = WorkRelatedRepository.getRecruitmentDetail(first.pid.toString(), null, null, null, true, null, null, null, null, 1)
            .blockingFirst()
        assertTrue(detail.success())
        assertEquals(first.pid, detail.data!!.project!!.pid)
        assertEquals(first.pro_description, detail.data!!.project!!.pro_description)
        assertNotNull(detail.data!!.publish_user)

        val missing = WorkRelatedRepository.getRecruitmentDetail("999999", null, null, null, true, null, null, null, null, 1).blockingFirst()
        assertFalse(missing.success())
    }

    @Test
    fun findWorkerListFiltersByCity() {
        val page = WorkerListRepository.getFindWorkerList("500100", null, 1, null, 1).blockingFirst()
        assertTrue(page.success())
        val workers = page.data!!.list!!
        assertEquals(listOf("陈师傅"), workers.map { it.user_info!!.show_name })
        assertEquals("木工", workers.first().work_info!!.first()!!.name)
    }

    @Test
    fun publishedRecruitmentLeadsTheListAndBadOnesAreRefused() {
        val published = PublishRecruitmentRepository.publishRecruitment(
            pro_description = "成都天府新区厂房招焊工3名，包吃住",
            telphone = PHONE,
            linkman_name = "周老板",
            address_code = "510100",
            work_type = "104",
        ).blockingFirst()
        assertTrue(published.msg, published.success())
        val pid = published.data!!.work_info!!.pid

        val newest = WorkListRepository.getFindJobListFromNewest("510100", null, null, null, 1).blockingFirst()
        assertEquals(pid, newest.data!!.list!!.first().work_info!!.pid)
        val ofWorkType = WorkListRepository.getFindJobListFromMix(null, "104", null, null, 1).blockingFirst()
        assertEquals(listOf(pid), ofWorkType.data!!.list!!.map { it.work_info!!.pid })

        val tooShort = PublishRecruitmentRepository.publishRecruitment(
            pro_description = "招人", telphone = PHONE, address_code = "510100", work_type = "104",
        ).blockingFirst()
        assertEquals(WorkEndpoints.CODE_BAD_DESCRIPTION, tooShort.code)
    }
}
