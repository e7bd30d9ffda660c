package com.jz.common.database

import android.content.Context
import com.jz.common.database.dao.SafetyConfigureDao

/**
 * The common part's DAOs, as a service of ServiceHelper (the app registers its implementation,
 * database.daoprovider.DaoOfCommonProviderImpl).
 */
interface DaoOfCommonProvider {
    fun getSafetyConfigureDao(context: Context?): SafetyConfigureDao
    fun init(context: Context?)
}
