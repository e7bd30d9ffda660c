package com.torlanex.workimpl.database.dao

import android.content.Context

/**
 * The work part's DAOs, as a service of ServiceHelper (the app registers its implementation,
 * database.daoprovider.DaoOfWorkProviderImpl).
 */
interface DaoOfWorkProvider {
    fun getWorkTypeDao(context: Context?): WorkTypeDao
    fun getWorkTypeV2Dao(context: Context?): WorkTypeV2Dao
    fun init(context: Context?)
}
