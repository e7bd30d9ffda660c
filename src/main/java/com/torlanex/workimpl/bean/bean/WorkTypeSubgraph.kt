package com.torlanex.workimpl.bean.bean

import android.os.Parcel
import android.os.Parcelable
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import java.io.Serializable

/**
 * What the work-type selector hands back (extra selected_result): the ids the user picked and the
 * part of the work-type tree shown for them (the picked types with their parents), and the
 * employment they were picked for (choose_employment_type: 1 full-time, 2 part-time; 0 not said).
 * It travels as a Parcelable carrying its serialized self.
 */
class WorkTypeSubgraph(val selectedIds: List<Long?>, val displays: Set<WorkTypeDto>) : Serializable, Parcelable {

    var choose_employment_type: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    companion object {
        private const val serialVersionUID = 1L

        @JvmField
        val CREATOR = object : Parcelable.Creator<WorkTypeSubgraph> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as WorkTypeSubgraph
            override fun newArray(size: Int) = arrayOfNulls<WorkTypeSubgraph>(size)
        }
    }
}
