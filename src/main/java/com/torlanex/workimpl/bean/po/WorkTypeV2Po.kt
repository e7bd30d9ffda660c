package com.torlanex.workimpl.bean.po

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.jz.worki.i.IWorkType
import com.torlanex.workimpl.bean.dto.resp.CompanyExclusiveDto
import com.jz.worki.i.bean.IWorkTypeDetail

/**
 * One node of the work type tree as the database keeps it (table work_type_v2, as AppDatabase's
 * migrations define it): level 1 trades, level 2 work types under them (pid), level 3 the work
 * types' specialties. tags: the node's labels (JSON), precinct_cate: its category ("A" …),
 * company_exclusive: the companies it is reserved to (JSON).
 */
@Entity(tableName = "work_type_v2")
class WorkTypeV2Po : IWorkType, IWorkTypeDetail {
    @PrimaryKey
    var id: Long = 0
    var level: Int? = null
    var pid: Long? = null
    var sort: Int? = null
    var name: String? = null
    var pinyin: String? = null
    @ColumnInfo(name = "precinct_type") @SerializedName("precinct_type") var precinctType: Int? = null
    var link: Int? = null
    var tags: String? = null
    var filterable: Int? = null
    @ColumnInfo(name = "precinct_cate") @SerializedName("precinct_cate") var precinctCate: String? = null
    @ColumnInfo(name = "employment_type") @SerializedName("employment_type") var employmentType: Int? = null

    /** The companies the work type is reserved to (kept in the table as JSON). */
    @ColumnInfo(name = "company_exclusive") @SerializedName("company_exclusive")
    var companyExclusive: List<CompanyExclusiveDto>? = null

    override fun idGet(): Long = id
    override fun pidGet(): Long? = pid
    override fun ppidGet(): Long? = null
    override fun levelGet(): Int? = level
    override fun nameGet(): String? = name
    override fun sourceGet(): Int? = null
    override fun deletedGet(): Boolean = false

    override fun readId(): Long = id
    override fun readName(): String? = name
    override fun readPrecinctCate(): String? = precinctCate

    /** Whether the trade is a competitive one (the backend's is_competitive; not kept in the table, so null when read from it). */
    @Ignore
    @SerializedName("is_competitive")
    var isCompetitive: Boolean? = null
}
