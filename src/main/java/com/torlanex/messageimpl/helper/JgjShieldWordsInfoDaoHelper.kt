package com.torlanex.messageimpl.helper

import com.torlanex.messageimpl.po.JgjShieldWordsPo
import database.AppDatabase

/** The kept risk words, over AppDatabase's jgj_shield_words. */
object JgjShieldWordsInfoDaoHelper {
    private val dao get() = AppDatabase.instance.jgjShieldWordsDao()

    /** Nothing to keep for a null list. */
    fun insert(list: List<JgjShieldWordsPo>?) {
        if (!list.isNullOrEmpty()) dao.insert(list)
    }

    fun queryShieldWordsInfoList(): List<JgjShieldWordsPo> = dao.queryAll()
}
