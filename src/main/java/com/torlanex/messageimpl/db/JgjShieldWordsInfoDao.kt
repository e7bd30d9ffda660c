package com.torlanex.messageimpl.db

import androidx.room.Dao
import com.torlanex.messageimpl.po.JgjShieldWordsPo

/** The risk words, table jgj_shield_words (one row per word). */
@Dao
interface JgjShieldWordsInfoDao {
    fun insert(list: List<JgjShieldWordsPo>)

    fun queryAll(): List<JgjShieldWordsPo>
}
