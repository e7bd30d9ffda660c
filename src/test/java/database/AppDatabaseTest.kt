package database

import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.common.database.DaoOfCommonProvider
import com.jz.common.keel.model.po.BlockWordPo
import com.torlanex.workimpl.bean.po.WorkTypePo
import com.torlanex.workimpl.database.dao.DaoOfWorkProvider
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's Room database (AppDatabase with its hand-written _Impl) on real SQLite, reached the
 * way the work part reaches it: the DAO provider the program's start registers.
 */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    private fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().let { io ->
        try { io.submit(block).get() } finally { io.shutdown() }
    }

    private fun po(id: Int, source: Int) = WorkTypePo().apply { this.id = id.toLong(); this.source = source; name = "type $id" }

    @Test
    fun followedWorkTypesAndBlockWordsAreKept() {
        val app = RuntimeEnvironment.getApplication()
        val dao = ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)!!.getWorkTypeDao(app)
        onIo {
            dao.insertWorkType(listOf(po(1, 2), po(2, 4), po(3, 3), po(4, 2)))
            val job = dao.queryAllFollowingJobWorkTypeInvolveDeleted()
            assertEquals(listOf(1L, 2L, 4L), job.map { it.id })
            // A synced entry is only flagged, a local one removed.
            dao.updateWorkType(job[0].apply { deleted = true })
            dao.deleteWorkTypeByPo(job[1])
        }
        // A second database object on the same file sees what the first wrote.
        val other = AppDatabase.createDatabase(app)
        onIo {
            val dao2 = other.workTypeDao()
            assertEquals(listOf(1L to true, 4L to false), dao2.queryAllFollowingJobWorkTypeInvolveDeleted().map { it.id to it.deleted })
            assertEquals(listOf(4L), dao2.queryRemoteFollowingJobWorkType().map { it.id })
            assertEquals(listOf(3L), dao2.queryRemoteFollowingWorkerWorkType().map { it.id })
        }
        other.close()

        // The common layer's block-word dictionary, through its provider: a new one replaces the old.
        val words = ServiceHelper.getServiceProvider(DaoOfCommonProvider::class.java)!!.getSafetyConfigureDao(app)
        fun dictionary(vararg w: String) = w.map { BlockWordPo().apply { word = it } }
        onIo {
            words.flashBlockWordDictionary(dictionary("a", "b", "c"))
            words.flashBlockWordDictionary(dictionary("d", "e"))
            assertEquals(listOf("d", "e"), words.loadBlockWordDictionary().map { it.word })
        }
    }
}
