package com.torlanex.workimpl

import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.worki.iservice.IWorkTypeRepositoryService
import com.jz.worki.iservice.IWorkTypeService
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.database.dao.DaoOfWorkProvider
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.serviceimpl.WorkTypeRepositoryServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

/**
 * The work types the app keeps, reached as the program's start registers them: the followed work
 * types of the job and worker lists (table work_type, the first commit's WorkTypeRepositoryServiceImpl)
 * and the work type tree (table work_type_v2, WorkTypeService and the IWorkTypeService other modules ask).
 */
@RunWith(RobolectricTestRunner::class)
class WorkTypeTablesTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().let { io ->
        try { io.submit(block).get() } finally { io.shutdown() }
    }

    private fun followedWorkerTypes() = onIo {
        ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)!!.getWorkTypeDao(app).queryRemoteFollowingWorkerWorkType().map { it.id }
    }

    @Test
    fun followedWorkTypesKeepFiveAndASyncedOneComesBackWhenFollowedAgain() {
        val service = ServiceHelper.getServiceProvider(IWorkTypeRepositoryService::class.java) as WorkTypeRepositoryServiceImpl
        // Six picked on the worker list: the oldest is dropped (in the background) to keep five.
        for (i in 1L..6L) {
            onIo { service.insertFollowingWorkTypeSync(app, WorkTypeDto(id = 100 + i, pid = 10, source = 5, name = "工种$i")) }
            val deadline = System.currentTimeMillis() + 5_000
            while (followedWorkerTypes().size > 5 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        }
        assertEquals((102L..106L).toList(), followedWorkerTypes())

        // One synced from the backend (source 3) is only flagged when dropped, and following it
        // again revives the same row instead of adding one.
        val synced = WorkTypeDto(id = 200, pid = 20, source = 3, name = "木工")
        onIo { service.insertFollowingWorkTypeSync(app, synced) }
        onIo { service.deleteFollowingTypeSync(app, synced) }
        assertFalse(200L in followedWorkerTypes())
        onIo { service.insertFollowingWorkTypeSync(app, synced) }
        val all = onIo { ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)!!.getWorkTypeDao(app).queryAllFollowingWorkerWorkTypeInvolveDeleted() }
        assertEquals(1, all.count { it.id == 200L })
        assertTrue(200L in followedWorkerTypes())
    }

    private fun node(id: Long, level: Int, pid: Long?, name: String, tags: String? = null, cate: String? = null) = WorkTypeV2Po().apply {
        this.id = id; this.level = level; this.pid = pid; this.name = name; this.tags = tags; precinctCate = cate; sort = id.toInt()
    }

    @Test
    fun theTreeAnswersChainsOwnersAndLabelsAndIsReadAgainAfterASync() {
        val dao = ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)!!.getWorkTypeV2Dao(app)
        onIo {
            dao.flushWorkTypes(listOf(
                node(1, 1, 0, "建筑", cate = "A"), node(11, 2, 1, "木工"), node(12, 2, 1, "瓦工", tags = "[{\"id\":5}]"),
                node(111, 3, 11, "模板木工"), node(112, 3, 11, "装修木工"), node(121, 3, 12, "砌砖"),
            ))
        }
        val service = WorkTypeService(app)
        service.refreshCache()
        onIo {
            assertEquals(listOf(121L, 11L), service.queryWorkTypeByIds(listOf(121, 999, 11))!!.map { it.id })
            assertEquals(listOf(listOf(111L, 11L, 1L)), service.queryWorkTypeOwnerChained(listOf(111, 999)).map { c -> c.map { it.id } })
            assertEquals(listOf(11L, 12L), service.queryOwnLevel2(listOf(111, 112, 121)).map { it.id })
            val about = service.aboutWorkType(11)!!
            assertEquals(1L, about.parent!!.id)
            assertEquals(listOf(111L, 112L), about.children.map { it.id })
            assertNull(service.aboutWorkType(999))
            assertTrue(service.queryHasLabel(12))
            assertFalse(service.queryHasLabel(11))
            // what the message module asks: names and categories by id
            val asked = ServiceHelper.getServiceProvider(IWorkTypeService::class.java)!!.queryWorkTypes(listOf(1, 12))!!
            assertEquals(listOf("建筑" to "A", "瓦工" to null), asked.map { it.readName() to it.readPrecinctCate() })
        }

        // A new tree replaces the old; the kept one is read again only after refreshCache.
        onIo { dao.flushWorkTypes(listOf(node(2, 1, 0, "装修"))) }
        onIo {
            assertEquals(1, service.queryWorkType(listOf(1, 2)).size)
            service.refreshCache()
            assertEquals(listOf(2L), service.queryWorkType(listOf(1, 2)).map { it.id })
        }
    }
}
