/*
 * Stores the user's work types in a local SQLite table: name, two ids, a 0/1 deletion flag and a
 * type number per row. getInstance hands out one shared helper; deleteType2 removes all rows of a
 * type, and insertMyWorkType adds one row per bean.
 */
package com.torlanex.jlongg.db.datacenter.dataoperations

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.torlanex.jlongg.work.bean.MyWorkTypeBean

/** The old app's list of the user's work types (table my_work_type), by type (2: those the user follows). */
class WorkTypeListDbHelperImpl private constructor(context: Context) :
    SQLiteOpenHelper(context, "jlg_my_work_type.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE IF NOT EXISTS my_work_type (name TEXT, pid INTEGER, ppid INTEGER, is_delete INTEGER, type INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Deletes the rows of [type]. */
    fun deleteType2(type: Int) {
        writableDatabase.delete("my_work_type", "type = ?", arrayOf(type.toString()))
    }

    fun insertMyWorkType(bean: MyWorkTypeBean) {
        writableDatabase.insert("my_work_type", null, ContentValues().apply {
            put("name", bean.name); put("pid", bean.pid); put("ppid", bean.ppid)
            // SQLite has no boolean, so isDelete is stored as 1 or 0.
            put("is_delete", if (bean.isDelete) 1 else 0); put("type", bean.type)
        })
    }

    companion object {
        @Volatile
        private var instance: WorkTypeListDbHelperImpl? = null

        /**
         * Double-checked with the volatile field: there is one helper per process, built from the
         * application context so that no Activity is held.
         */
        fun getInstance(context: Context): WorkTypeListDbHelperImpl =
            instance ?: synchronized(this) { instance ?: WorkTypeListDbHelperImpl(context.applicationContext).also { instance = it } }
    }
}
