package com.torlanex.workimpl.bean.dto.resp

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.jz.worki.i.IWorkType
import com.torlanex.workimpl.bean.po.WorkTypePo
import java.io.Serializable

/**
 * A work type (工种) as the backend sends it: level 1, 2 or 3 under pid (and ppid), with its
 * children when a tree is sent. The fields named after classes (firstLevelId …) are those of a
 * followed work type of the user's resume. It travels in bundles both as Serializable and as
 * Parcelable (the parcel carries the serialized object).
 */
open class WorkTypeDto(
    var id: Long? = null,
    var pid: Long? = null,
    var level: Int? = null,
    var name: String? = null,
    @SerializedName("type_name") var typeName: String? = null,
    var ppid: Long? = null,
    var source: Int? = null,
    var deleted: Boolean = false,
    var code: String? = null,
    @SerializedName("first_level_id") var firstLevelId: Long? = null,
    @SerializedName("second_level_id") var secondLevelId: Long? = null,
    @SerializedName("first_level_name") var firstLevelName: String? = null,
    @SerializedName("second_level_name") var secondLevelName: String? = null,
    @SerializedName("work_type_name") var workTypeName: String? = null,
    @SerializedName("sort_num") var sortNum: Int? = null,
    var children: MutableList<WorkTypeDto>? = null,
) : IWorkType, Serializable, Parcelable {

    /** 是否选中 (selection state in pickers, not sent). */
    @Transient
    var isSelected: Boolean = false

    @SerializedName("precinct_cate")
    var precinctCate: String? = null

    /** 1 when the work type is reserved to companies ([companyExclusive] names them). */
    var exclusive: Int? = null

    @SerializedName("company_exclusive")
    var companyExclusive: List<CompanyExclusiveDto>? = null

    /** Set on the hot work type a list falls back to (not sent). */
    @Transient
    var defaultHotLevel2: Boolean = false

    val isDefaultHotLevel2: Boolean get() = defaultHotLevel2

    /** Whether the work type is in effect reserved to companies. */
    fun effectiveCompanyExclusive(): Boolean = exclusive == 1 || !companyExclusive.isNullOrEmpty()

    /** Whether this work type, or one of its children, is among [selected]. */
    fun affinitySelf(selected: Collection<WorkTypeDto?>?): Boolean =
        selected.orEmpty().any { it != null && (it.id == id || (it.pid == id && id != null) || children.orEmpty().any { c -> c.id == it.id }) }

    override fun idGet() = id
    override fun pidGet() = pid
    override fun ppidGet() = ppid
    override fun levelGet() = level
    override fun nameGet() = name
    override fun sourceGet() = source
    override fun deletedGet() = deleted

    override fun equals(other: Any?): Boolean =
        other is WorkTypeDto && other.id == id && other.pid == pid && other.level == level && other.name == name

    override fun hashCode(): Int = (id?.hashCode() ?: 0) * 31 + (name?.hashCode() ?: 0)

    override fun toString() = "WorkTypeDto(id=$id, pid=$pid, level=$level, name=$name)"

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeSerializable(this)

    override fun describeContents() = 0

    companion object {
        private const val serialVersionUID = 1L

        @JvmField
        val CREATOR = object : Parcelable.Creator<WorkTypeDto> {
            override fun createFromParcel(source: Parcel) = source.readSerializable() as WorkTypeDto
            override fun newArray(size: Int) = arrayOfNulls<WorkTypeDto>(size)
        }

        /** A copy of any work type (id, parents, level, name, source, deleted). */
        @JvmStatic
        fun create(workType: IWorkType): WorkTypeDto = WorkTypeDto(
            id = workType.idGet(), pid = workType.pidGet(), level = workType.levelGet(),
            name = workType.nameGet(), ppid = workType.ppidGet(), source = workType.sourceGet(),
            deleted = workType.deletedGet(),
        )

        /** A picker's work type (id, parent, level, name, labels; reserved to companies when its precinct type is not 0). */
        @JvmStatic
        fun create(bean: com.torlanex.workimpl.bean.bean.WorkTypeBean): WorkTypeDto =
            WorkTypeDto(id = bean.id, pid = bean.pid, level = bean.level, name = bean.name).apply {
                tags = bean.tags; precinct_type = bean.precinctType
                companyExclusive = bean.companyExclusive.ifEmpty { null }
                if ((bean.precinctType ?: 0) != 0 || companyExclusive != null) exclusive = 1
            }

        /** The work type a database row holds. */
        @JvmStatic
        fun createFromPo(po: WorkTypePo): WorkTypeDto = WorkTypeDto(
            id = po.id, pid = po.pid, level = po.level, name = po.name,
            ppid = po.ppid, source = po.source, deleted = po.deleted,
        )

        /** The "all work types" entry (id 0) the secondary selectors put first. */
        @JvmStatic
        fun createAllWorkType(context: Context?): WorkTypeDto = WorkTypeDto(id = 0L, pid = 0L, level = 2, name = "全部工种")
    }

    /** 0 for the open market's work types, else an enterprise zone's (a worker card's types carry it). */
    @SerializedName("precinct_type")
    var precinct_type: Int? = null

    /** The work type's id as the list pages send it ("" without one). */
    fun getWorkTypeId(): String = id?.toString().orEmpty()

    /** The work type's label groups (type 14 the licences), as the tree keeps them. */
    var tags: List<WorkTypeTagDto?>? = null

    /** A copy of this work type holding [children] (the picked part of a tree) instead of its own. */
    fun copy(children: MutableList<WorkTypeDto>? = this.children): WorkTypeDto =
        WorkTypeDto(id, pid, level, name, typeName, ppid, source, deleted, code, firstLevelId, secondLevelId,
            firstLevelName, secondLevelName, workTypeName, sortNum, children).also {
            it.precinctCate = precinctCate; it.exclusive = exclusive; it.companyExclusive = companyExclusive
            it.precinct_type = precinct_type; it.tags = tags
        }
}
