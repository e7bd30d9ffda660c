package com.torlanex.workimpl.components

import android.os.Parcel
import android.os.Parcelable
import com.torlanex.workimpl.bean.vo.WorkTypeSelectorVo
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity.SelectionProcessor
import com.torlanex.workimpl.ui.activity.WorkTypeSelectorActivity.SelectorIO

/**
 * How the work type selector page picks: a tap on a work type picks it or takes it back; at most
 * [limit] (0 or less: no limit; 1: a new pick replaces the old one), [limitTips] told when one more
 * is refused. [level] is the deepest level picked: 3 picks specialties (a work type without them is
 * picked itself), 2 picks work types (a specialty's tap picks its work type). With
 * [singleSelectionNotConstructionWork] a work type that is not construction work (precinct type 1)
 * stands alone: picking it replaces the others, picking construction work drops it.
 */
class Level3SelectionProcessor(
    val singleSelectionNotConstructionWork: Boolean,
    private val limit: Int,
    private val level: Int = 3,
    private val limitTips: String? = null,
) : SelectionProcessor {

    override fun calculateLimit(io: SelectorIO): Int = limit

    override fun select(io: SelectorIO, grandparent: WorkTypeSelectorVo?, parent: WorkTypeSelectorVo?, item: WorkTypeSelectorVo?): Boolean {
        val id = item?.self?.id ?: return false
        if (id in io.currentSelected()) return true
        if (singleSelectionNotConstructionWork) {
            if (!io.checkIfConstructionWork(id)) {
                io.reselect(listOf(id))
                return true
            }
            io.currentSelected().filterNot { io.checkIfConstructionWork(it) }.forEach { io.deselect(it) }
        }
        if (limit == 1) {
            io.reselect(listOf(id))
            return true
        }
        if (limit > 0 && io.currentSelected().size >= limit) {
            io.showSnakeBarWarring(limitTips ?: "最多只能选择${limit}个")
            return false
        }
        return io.select(id) == true
    }

    override fun onLevel1ItemClick(io: SelectorIO, item: WorkTypeSelectorVo?) {
        io.activeLevel1(item?.self?.id)
    }

    override fun onLevel2ItemClick(io: SelectorIO, parent: WorkTypeSelectorVo?, item: WorkTypeSelectorVo?) {
        if (item != null && (level < 3 || item.children.isEmpty())) toggle(io, parent, parent, item)
    }

    override fun onLevel3ItemClick(io: SelectorIO, grandparent: WorkTypeSelectorVo?, parent: WorkTypeSelectorVo?, item: WorkTypeSelectorVo?) {
        if (level < 3) toggle(io, grandparent, grandparent, parent) else toggle(io, grandparent, parent, item)
    }

    private fun toggle(io: SelectorIO, grandparent: WorkTypeSelectorVo?, parent: WorkTypeSelectorVo?, item: WorkTypeSelectorVo?) {
        val id = item?.self?.id ?: return
        if (id in io.currentSelected()) io.deselect(id) else select(io, grandparent, parent, item)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (singleSelectionNotConstructionWork) 1 else 0)
        dest.writeInt(limit)
        dest.writeInt(level)
        dest.writeString(limitTips)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Level3SelectionProcessor> {
        override fun createFromParcel(source: Parcel) =
            Level3SelectionProcessor(source.readInt() == 1, source.readInt(), source.readInt(), source.readString())

        override fun newArray(size: Int) = arrayOfNulls<Level3SelectionProcessor>(size)
    }
}
