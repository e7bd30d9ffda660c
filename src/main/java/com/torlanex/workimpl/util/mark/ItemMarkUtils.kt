package com.torlanex.workimpl.util.mark

import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo

/** Turns what a list shows into the fields of its exposure reports (ids, cities, work types, sort type). */
class ItemMarkUtils private constructor() {

    /** The recruitments' ids (rows without one are left out). */
    fun getRecruitInfoIds(list: List<WorkListEntity>?): IntArray =
        list.orEmpty().mapNotNull { it.work_info?.pid?.takeIf { pid -> pid > 0 }?.toInt() }.toIntArray()

    /** The workers' user ids. */
    fun getUserInfoIds(list: List<WorkerEntity>?): IntArray =
        list.orEmpty().mapNotNull { it.uid.takeIf { uid -> uid > 0 }?.toInt() }.toIntArray()

    /** City codes from a comma-separated string. */
    fun getCities(cityCode: String?): Array<String> =
        cityCode.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray()

    /** Work type ids from a comma-separated string (what is not a number is left out). */
    fun getSelectWorkId(workTypeId: String): IntArray =
        workTypeId.split(",").mapNotNull { it.trim().toIntOrNull() }.toIntArray()

    /** The reported list type of a sort code. */
    fun getMarkType(sort: Int): Int = SortFilterRepo.getFindWorkMarkType(sort)

    companion object {
        private val instance by lazy { ItemMarkUtils() }

        @JvmStatic
        fun initialize(): ItemMarkUtils = instance
    }
}
