package com.torlanex.workimpl

import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import org.junit.Assert.assertEquals
import org.junit.Test

/** The sort options the find-work and find-worker lists are requested with. */
class FindWorkSortTest {

    @Test
    fun findWorkListOffersSynthesisNewestRealNameWithNewestPicked() {
        val repo = SortFilterRepo().apply { initSortFilterData(SortFilterRepo.SortFilterType.FIND_WORK) }
        assertEquals(listOf("综合排序", "最新", "实名"), repo.getSortFilterData().map { it.name })
        assertEquals(1, repo.getSelectedSortCode())

        // Picking synthesis in the popup changes what the list is requested with.
        repo.getSortFilterData().forEach { it.isSelected = it.code == SortFilterRepo.getSynthesisFilterCode() }
        assertEquals(SortFilterRepo.getSynthesisFilterCode(), repo.getSelectedSortCode())
        assertEquals("综合排序", repo.getSelectedSortName())
    }

    @Test
    fun findWorkerListHasNoSynthesisAndNothingPickedFallsBackToNewest() {
        val repo = SortFilterRepo().apply { initSortFilterData(SortFilterRepo.SortFilterType.FIND_WORKER) }
        assertEquals(listOf("最新", "实名"), repo.getSortFilterData().map { it.name })
        repo.getSortFilterData().forEach { it.isSelected = false }
        assertEquals(1, repo.getSelectedSortCode())
    }

    @Test
    fun markCodesOfNearbyDifferBetweenSortAndType() {
        assertEquals(3, SortFilterRepo.getFindWorkMarkSort(3))
        assertEquals(4, SortFilterRepo.getFindWorkMarkType(3))
        assertEquals(0, SortFilterRepo.getFindWorkMarkType(2))
    }
}
