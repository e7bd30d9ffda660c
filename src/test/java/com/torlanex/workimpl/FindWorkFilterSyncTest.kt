/*
 * Checks that the find-work filter saved on one phone is restored on a phone with none. Cities and
 * work types are stored through SPCompatUtils, sent by WorkFilterInfoUtil.saveFilterInfo and read
 * back through WorkRelatedRepository. After the local values are removed, getFilterInfo(true)
 * rebuilds them from the seeded city table and work type tree. Before each test, StandInServer is
 * started, a session is opened for the phone and stored in token, and the tables are seeded on a
 * background thread. After each test, token and the base URL mapper are reset.
 */
package com.torlanex.workimpl

import android.os.Looper
import com.jz.basic.network.ApiManager
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.db.CityDataPo
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.database.dao.DaoOfWorkProvider
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.util.worklist.WorkFilterInfoUtil
import database.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.util.concurrent.Executors

/**
 * The find-work filter follows the user to another phone (the first commit's WorkFilterInfoUtil):
 * the cities and work types kept on this one (SPCompatUtils) go to the backend, and a phone with
 * none kept takes them back, the cities from the city table and the work types from the work type tree.
 */
@RunWith(RobolectricTestRunner::class)
class FindWorkFilterSyncTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs block on a new single-thread executor and blocks until it finishes; a failure in block
     * comes back from get as an ExecutionException, and the executor is shut down either way.
     */
    private fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().let { io ->
        try { io.submit(block).get() } finally { io.shutdown() }
    }

    @Before
    fun signIn() {
        val server = StandInServer.startForApp()
        // Every API base URL is mapped to StandInServer's mapi host.
        ApiManager.setBaseUrlMapper { "http://mapi.${StandInServer.HOST}/" }
        token = server.openSession("13900000031")
        // headerAdded lives in the companion object, so the interceptor is added once per JVM; it
        // reads token on each request, so it uses the current test's session and sends the request
        // unchanged when token is null.
        if (!headerAdded) {
            headerAdded = true
            ApiManager.addGlobalInterceptor { chain -> chain.proceed(token?.let { chain.request().newBuilder().header("token", it).build() } ?: chain.request()) }
        }
        UserManager.saveLoginUser("13900000031")
        onIo {
            AppDatabase.instance.cityDataDao().flushCityDataList(listOf(
                CityDataPo().apply { cityCode = "510000"; parentCode = "1"; cityShortName = "四川"; cityFullName = "四川省" },
                CityDataPo().apply { cityCode = "510100"; parentCode = "510000"; cityShortName = "成都"; cityFullName = "成都市" },
            ))
            ServiceHelper.getServiceProvider(DaoOfWorkProvider::class.java)!!.getWorkTypeV2Dao(app).flushWorkTypes(listOf(
                WorkTypeV2Po().apply { id = 1; level = 1; pid = 0; name = "建筑" },
                WorkTypeV2Po().apply { id = 11; level = 2; pid = 1; name = "木工" },
            ))
        }
        // Called after the work type tree is flushed, so WorkTypeService is refreshed after the
        // seeded rows exist.
        WorkTypeService(app).refreshCache()
    }

    @After
    fun resetApi() {
        token = null
        ApiManager.setBaseUrlMapper(null)
    }

    companion object {
        /** The session of the test running, sent as the app's session header (the common layer's header interceptor is not in yet). */
        private var token: String? = null
        private var headerAdded = false
    }

    @Test
    fun theFilterKeptHereIsTakenBackOnAPhoneWithoutOne() {
        SPCompatUtils.saveFindWorkSelectedCity(listOf(CityDataBean("510000", "510100", "成都").apply {
            longitude = "104.06"; latitude = "30.67"; poiName = "天府广场"
        }))
        SPCompatUtils.saveFindWorkFilterWorkType(listOf(WorkTypeDto(id = 11, pid = 1, level = 2, name = "木工", code = "11")))
        WorkFilterInfoUtil.saveFilterInfo()
        // The save is asynchronous, so the test polls up to 5 s for the backend's job list to
        // become non-empty.
        val deadline = System.currentTimeMillis() + 5_000
        while (WorkRelatedRepository.getFindWorkWorkerFilterInfo(1).blockingFirst().data?.job.isNullOrEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val kept = WorkRelatedRepository.getFindWorkWorkerFilterInfo(1).blockingFirst().data!!.job!!.single()
        // 成都's code 510100 and work type id 11 are what the backend kept, with the id stored as a
        // string.
        assertEquals("510100" to "11", kept.city_code to kept.work_type)

        // the other phone: nothing kept yet
        SPCompatUtils.removeFilterCity()
        SPCompatUtils.removeFindWorkFilterWorkType()
        var done = false
        WorkFilterInfoUtil.getFilterInfo(true) { done = true }
        // This wait allows another 5 s past the first deadline; idling delivers main-thread
        // callbacks so that done can become true.
        while (!done && System.currentTimeMillis() < deadline + 5_000) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(done)
        val city = SPCompatUtils.getFindWorkSelectedCity()!!.single()
        // The city comes back with the code, name and poiName that were saved; work type 11 comes
        // back named 木工, as seeded in the tree.
        assertEquals(listOf("510100", "成都", "天府广场"), listOf(city.code, city.name, city.poiName))
        assertEquals(listOf(11L to "木工"), SPCompatUtils.getFindWorkFilterWorkType()!!.map { it.id to it.name })
    }
}
