package com.torlanex.messageimpl.db

import androidx.room.RoomDatabase
import com.torlanex.messageimpl.po.JgjShieldWordsPo

/** JgjShieldWordsInfoDao on table jgj_shield_words, as Room would write it. */
class JgjShieldWordsInfoDao_Impl(private val db: RoomDatabase) : JgjShieldWordsInfoDao {

    /** A word already kept stays one row; a word without text is not kept. */
    override fun insert(list: List<JgjShieldWordsPo>) = db.inTransaction {
        list.mapNotNull { it.text }.forEach { db.write("INSERT OR REPLACE INTO `jgj_shield_words` (`text`) VALUES (?)", it) }
    }

    override fun queryAll(): List<JgjShieldWordsPo> =
        db.queryRows("SELECT * FROM jgj_shield_words ORDER BY rowid", emptyArray()) { c -> JgjShieldWordsPo().apply { text = c.str("text") } }
}
