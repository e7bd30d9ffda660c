package com.torlanex.messageimpl.db

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SimpleSQLiteQuery

/** What the message part's DAO implementations share: queries and writes with bound values. */
internal fun <T> RoomDatabase.queryRows(sql: String, args: Array<out Any?>, row: (Cursor) -> T): MutableList<T> =
    query(SimpleSQLiteQuery(sql, args)).use { c -> ArrayList<T>(c.count).also { while (c.moveToNext()) it.add(row(c)) } }

/** Runs [sql] with [args] in a transaction; the rows changed (0 for statements that change none). */
internal fun RoomDatabase.write(sql: String, vararg args: Any?): Int = inTransaction {
    compileStatement(sql).use { s ->
        args.forEachIndexed { i, v -> bindValue(s, i + 1, v) }
        s.executeUpdateDelete()
    }
}

/** Runs [block] in one transaction. */
internal fun <T> RoomDatabase.inTransaction(block: () -> T): T {
    beginTransaction()
    try {
        return block().also { setTransactionSuccessful() }
    } finally {
        endTransaction()
    }
}

internal fun bindValue(s: androidx.sqlite.db.SupportSQLiteStatement, index: Int, v: Any?) {
    when (v) {
        null -> s.bindNull(index)
        is String -> s.bindString(index, v)
        is Number -> if (v is Double || v is Float) s.bindDouble(index, v.toDouble()) else s.bindLong(index, v.toLong())
        is Boolean -> s.bindLong(index, if (v) 1 else 0)
        else -> s.bindString(index, v.toString())
    }
}

/** "?,?,?" for [n] values. */
internal fun marks(n: Int) = List(n) { "?" }.joinToString(",")

internal fun Cursor.str(name: String): String? = getColumnIndex(name).takeIf { it >= 0 && !isNull(it) }?.let { getString(it) }
internal fun Cursor.long(name: String): Long? = getColumnIndex(name).takeIf { it >= 0 && !isNull(it) }?.let { getLong(it) }
internal fun Cursor.int(name: String): Int? = getColumnIndex(name).takeIf { it >= 0 && !isNull(it) }?.let { getInt(it) }
