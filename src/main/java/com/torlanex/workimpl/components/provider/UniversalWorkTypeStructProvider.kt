package com.torlanex.workimpl.components.provider

import android.os.Parcel
import android.os.Parcelable
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.vo.WorkTypeSelectorVo
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity.StructProvider

/**
 * The selector's three lists from the whole tree: trades (level 1), their work types (level 2)
 * and specialties (level 3), in the tree's order, keeping the work types for [employment] (the
 * StructProvider flags: full-time, part-time or both; a work type that names none is for both).
 * [hideEmpty] leaves out trades with no work type left.
 */
class UniversalWorkTypeStructProvider(
    private val hideEmpty: Boolean,
    @StructProvider.EmploymentFlag private val employment: Int,
) : StructProvider {

    override fun buildWorkTypeStruct(workTypes: Collection<WorkTypeBean>, reference: Collection<Pair<Long, Long>>): List<WorkTypeSelectorVo> {
        val byId = workTypes.associateBy { it.id }
        val children = reference.groupBy({ it.first }, { it.second })
        fun fits(bean: WorkTypeBean) = (bean.employmentType ?: StructProvider.EMPLOYMENT_ALL) and employment != 0
        fun childrenOf(id: Long, level: Int) = children[id].orEmpty().mapNotNull { byId[it] }.filter { it.level == level && fits(it) }
        return workTypes.filter { it.level == 1 }.mapNotNull { trade ->
            val level2 = childrenOf(trade.id, 2).map { work ->
                WorkTypeSelectorVo(work, trade.id, 1, childrenOf(work.id, 3).map { WorkTypeSelectorVo(it, trade.id) })
            }
            if (hideEmpty && level2.isEmpty()) null else WorkTypeSelectorVo(trade, null, 1, level2)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (hideEmpty) 1 else 0)
        dest.writeInt(employment)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<UniversalWorkTypeStructProvider> {
        override fun createFromParcel(source: Parcel) = UniversalWorkTypeStructProvider(source.readInt() == 1, source.readInt())
        override fun newArray(size: Int) = arrayOfNulls<UniversalWorkTypeStructProvider>(size)
    }
}
