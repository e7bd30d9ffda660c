/*
 * Hands the common module its safety-configuration DAO from the shared AppDatabase instance.
 */
package database.daoprovider

import android.content.Context
import com.jz.common.database.DaoOfCommonProvider
import com.jz.common.database.dao.SafetyConfigureDao
import database.AppDatabase

class DaoOfCommonProviderImpl : DaoOfCommonProvider {
    override fun getSafetyConfigureDao(context: Context?): SafetyConfigureDao {
        return AppDatabase.instance.safetyConfigureDao()
    }

    /**
     * Does nothing, because the database is built lazily.
     */
    override fun init(context: Context?) {

    }

}
