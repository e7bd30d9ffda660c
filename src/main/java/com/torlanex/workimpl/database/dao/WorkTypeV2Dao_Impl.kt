/*
 * Implements the work type tree's DAO by hand on a RoomDatabase. Both reads send SQL with bound
 * arguments through query(), and po() turns each cursor row into a WorkTypeV2Po. flushWorkTypes
 * writes the same columns back, storing company_exclusive as Gson JSON text.
 */
package com.torlanex.workimpl.database.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanex.workimpl.bean.dto.resp.CompanyExclusiveDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po

/** WorkTypeV2Dao on table work_type_v2, as Room would write it (the build runs no annotation processor). */
class WorkTypeV2Dao_Impl(private val db: RoomDatabase) : WorkTypeV2Dao {

    private val gson = Gson()
    /**
     * The TypeToken keeps the element type, so the company_exclusive JSON comes back as a
     * List<CompanyExclusiveDto>.
     */
    private val companiesType = object : TypeToken<List<CompanyExclusiveDto>>() {}.type

    /**
     * The list is sized from the cursor's row count, and use closes the cursor even if mapping a
     * row throws.
     */
    private fun query(sql: String, args: Array<Any?>): List<WorkTypeV2Po> =
        db.query(SimpleSQLiteQuery(sql, args)).use { c -> ArrayList<WorkTypeV2Po>(c.count).also { while (c.moveToNext()) it.add(po(c)) } }

    /**
     * Gives null when the column is absent (index -1) or its value is SQL NULL.
     */
    private fun Cursor.str(name: String): String? = getColumnIndex(name).takeIf { it >= 0 && !isNull(it) }?.let { getString(it) }
    private fun Cursor.long(name: String): Long? = getColumnIndex(name).takeIf { it >= 0 && !isNull(it) }?.let { getLong(it) }
    /**
     * Reads the column as a long and then truncates it to Int.
     */
    private fun Cursor.int(name: String): Int? = long(name)?.toInt()

    private fun po(c: Cursor) = WorkTypeV2Po().apply {
        id = c.long("id") ?: 0; level = c.int("level"); pid = c.long("pid"); sort = c.int("sort")
        name = c.str("name"); pinyin = c.str("pinyin"); precinctType = c.int("precinct_type"); link = c.int("link")
        tags = c.str("tags"); filterable = c.int("filterable"); precinctCate = c.str("precinct_cate")
        employmentType = c.int("employment_type")
        companyExclusive = c.str("company_exclusive")?.let { gson.fromJson<List<CompanyExclusiveDto>>(it, companiesType) }
    }

    override fun queryAll() = query("SELECT * FROM work_type_v2 ORDER BY level, sort, id", emptyArray())

    override fun queryByIds(ids: List<Long>): List<WorkTypeV2Po> =
        if (ids.isEmpty()) emptyList()
        else query("SELECT * FROM work_type_v2 WHERE id IN (${ids.joinToString(",") { "?" }}) ORDER BY level, sort, id", ids.map<Long, Any?> { it }.toTypedArray())

    override fun flushWorkTypes(list: List<WorkTypeV2Po>) {
        // The delete and all the inserts commit together, so a failed insert leaves the old tree
        // in place.
        db.runInTransaction {
            val w = db.openHelper.writableDatabase
            w.delete("work_type_v2", null, null)
            list.forEach { po ->
                w.insert("work_type_v2", SQLiteDatabase.CONFLICT_REPLACE, ContentValues().apply {
                    put("id", po.id); put("level", po.level); put("pid", po.pid); put("sort", po.sort)
                    put("name", po.name); put("pinyin", po.pinyin); put("precinct_type", po.precinctType)
                    put("link", po.link); put("tags", po.tags); put("filterable", po.filterable)
                    put("precinct_cate", po.precinctCate); put("employment_type", po.employmentType)
                    put("company_exclusive", po.companyExclusive?.let { gson.toJson(it) })
                })
            }
        }
    }
}
