/*
 * Checks that the backend's city list, fetched through CityDataRepo and turned into rows by
 * CityDataPoUtils, lands in the local city table and answers lookups by name, by code, by parent,
 * by fuzzy district search, as full names and as a province-to-city tree. It also checks that the
 * safety configure fills the block-word list. Data flows from the server's shared lists, which are
 * filled under their own locks, through the repo to the DAO. The DAO write runs off the test's
 * thread before any lookup is made. The base URL mapper is set once for the whole class and is
 * cleared after it.
 */
package com.jz.common.city

import com.jz.basic.network.ApiManager
import com.jz.common.city.db.CityDataPoUtils
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.city.repo.NewCityDataRepo
import com.jz.common.mamanger.SafetyConfigureManager
import database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.CommonEndpoints
import server.CommonEndpoints.City
import server.StandInServer
import java.util.concurrent.Executors

/** The national city data fetched from the backend into the local table, and places picked from it. */
@RunWith(RobolectricTestRunner::class)
class CityDataTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInServer.startForApp()
            // The common layer's host answers in plain JSON (its calls carry no decryption).
            ApiManager.setBaseUrlMapper { "http://api.${StandInServer.HOST}/" }
        }

        @AfterClass
        @JvmStatic
        fun plainHostOff() = ApiManager.setBaseUrlMapper(null)
    }

    /**
     * Runs the block on a new single-thread executor and waits on get, so a failure in the block
     * comes back wrapped in an ExecutionException. The finally shuts the executor down even when
     * the block throws.
     */
    private fun <T> onIo(block: () -> T): T = Executors.newSingleThreadExecutor().let { io ->
        try { io.submit(block).get() } finally { io.shutdown() }
    }

    @Test
    fun cityDataLoadsAndACityIsPicked() {
        // The server's threads read this list while serving, so it is changed under its own lock.
        synchronized(CommonEndpoints.cities) {
            CommonEndpoints.cities.clear()
            // Five entries: two provinces under the root parent "1", one city under each, and one
            // district under 成都.
            CommonEndpoints.cities += listOf(City("510000", "1", "四川", "四川省"), City("510100", "510000", "成都", "成都市"),
                City("510104", "510100", "锦江", "锦江区"), City("110000", "1", "北京", "北京市"), City("110100", "110000", "北京", "北京市"))
        }
        val answer = CityDataRepo.getAllCityData().blockingFirst()
        val rows = CityDataPoUtils.getCityDataPoList(answer.data.list)
        // One row per entry, so the conversion neither drops nor adds rows.
        assertEquals(5, rows.size)
        // The lookups below read the table, so the write must finish first; onIo blocks until it
        // does.
        onIo { AppDatabase.instance.cityDataDao().flushCityDataList(rows) }

        assertEquals("510100", CityDataRepo.getCityCode("成都市"))
        assertEquals("成都", CityDataRepo.getCityName("510100"))
        // No row has code "1", yet a named place comes back, so the repo answers the root code
        // itself.
        assertEquals("全国", CityDataRepo.getCityByCityCode("1")?.name)
        assertEquals(listOf("成都"), NewCityDataRepo.getCityDatasByParentCode("510000")!!.map { it.name })
        // Only entries whose parent is a province count as cities, in server order; 锦江 sits one
        // level lower and is left out.
        assertEquals(listOf("成都", "北京"), NewCityDataRepo.getAllCitys()!!.map { it.name })
        val district = NewCityDataRepo.fuzzyQueryDistrictDataList("锦江")!!.single()
        // The district found by name carries its province's and city's names along with its own
        // code.
        assertEquals(listOf("四川", "成都", "510104"), listOf(district.provinceName, district.cityName, district.cityCode))
        // The full name joins province, city and district: 四川 + 成都 + 锦江.
        assertEquals("四川成都锦江", NewCityDataRepo.getCompleteCityName("510104")!!.completeName())
        // A city named like its province is named once; an unknown code has no name.
        assertEquals("北京", NewCityDataRepo.getCompleteCityName("110100")!!.completeName())
        // An unknown code gives an empty string, not null.
        assertEquals("", CityDataRepo.getCityName("999999"))
        assertNull(NewCityDataRepo.getCityData(""))
        // Each province lists its cities as children: 四川 → 成都, 北京 → 北京.
        assertEquals(listOf("成都", "北京"), CityDataRepo.getNodesCityData()!!.flatMap { p -> p.children.map { it.name } })
    }

    @Test
    fun blockWordsFollowTheSafetyConfigure() {
        val app = RuntimeEnvironment.getApplication()
        // The empty string between the two words must not turn into an entry.
        synchronized(CommonEndpoints.blockWords) { CommonEndpoints.blockWords.clear(); CommonEndpoints.blockWords += listOf("押金", "", "刷单") }
        // The update is not awaited here, so the loop below polls for its result.
        SafetyConfigureManager.updateSafetyConfigure(app)
        // This polls up to 50 times at 100 ms apart, about five seconds in all. If the list never
        // fills, first throws NoSuchElementException.
        val words = (1..50).asSequence().map { Thread.sleep(100); onIo { SafetyConfigureManager.loadBlockWordDirectionSync(app) } }
            .first { it.isNotEmpty() }.map { it.word }
        // An empty word is no entry.
        assertEquals(listOf("押金", "刷单"), words)
    }
}
