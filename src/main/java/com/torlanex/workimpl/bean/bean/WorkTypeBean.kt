package com.torlanex.workimpl.bean.bean

import android.os.Parcel
import android.os.Parcelable
import com.torlanex.workimpl.bean.dto.resp.CompanyExclusiveDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTagDto
import java.io.Serializable

/**
 * A work type as the pickers hold it: its place in the tree, the group it really belongs to when
 * it also shows under another (link, 0 when not), its name with pinyin for search, its precinct
 * type (1 reserved to companies, with those companies) and its labels. It travels in intents as a
 * Parcelable (the parcel carries the serialized object).
 */
class WorkTypeBean(
    var id: Long = 0,
    var pid: Long? = null,
    var level: Int? = null,
    var name: String? = null,
    var link: Long = 0,
    var pinyin: String? = null,
    var pinyinInitials: String? = null,
    var precinctType: Int? = null,
    var companyExclusive: List<CompanyExclusiveDto> = emptyList(),
    var tags: List<WorkTypeTagDto?>? = null,
) : Serializable, Parcelable {
    /** Full-time (1), part-time (2) or both (3); null when the tree names none. */
    var employmentType: Int? = null

    override fun equals(other: Any?): Boolean = other is WorkTypeBean && other.id == id && other.link == link

    override fun hashCode(): Int = id.hashCode() * 31 + link.hashCode()

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    companion object {
        private const val serialVersionUID = 1L

        @JvmField
        val CREATOR = object : Parcelable.Creator<WorkTypeBean> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as WorkTypeBean
            override fun newArray(size: Int) = arrayOfNulls<WorkTypeBean>(size)
        }

        /** A work type known only by its id (to be looked up in the tree). */
        @JvmStatic
        fun createJustId(id: Long): WorkTypeBean = WorkTypeBean(id = id)
    }
}
