package com.torlanex.workimpl.bean.po

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A followed work type as the database keeps it (table work_type, as AppDatabase's migrations
 * define it). source: 2 job list (synced from the backend), 3 worker list (synced), 4 job list
 * (picked here), 5 worker list (picked here); deleted marks a synced entry removed here.
 */
@Entity(tableName = "work_type")
class WorkTypePo {
    @PrimaryKey(autoGenerate = true)
    var uid: Long? = null

    @ColumnInfo(name = "class_id")
    var classId: Int? = null
    var id: Long? = null
    var pid: Long? = null
    var ppid: Long? = null
    var level: Int? = null
    var name: String? = null
    var pinin: String? = null
    var sort: Int? = null
    var tags: String? = null
    var exclusive: Int? = null
    var source: Int? = null
    var deleted: Boolean = false
}
