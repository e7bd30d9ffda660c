/*
 * Supplies the work module's two work-type DAOs from the shared AppDatabase instance and ignores
 * the context argument.
 */
package database.daoprovider

import android.content.Context
import com.torlanex.workimpl.database.dao.DaoOfWorkProvider
import com.torlanex.workimpl.database.dao.WorkTypeDao
import com.torlanex.workimpl.database.dao.WorkTypeV2Dao
import database.AppDatabase

class DaoOfWorkProviderImpl : DaoOfWorkProvider {
    override fun getWorkTypeDao(context: Context?): WorkTypeDao {
        return AppDatabase.instance.workTypeDao()
    }

    override fun getWorkTypeV2Dao(context: Context?): WorkTypeV2Dao {
        return AppDatabase.instance.workTypeV2Dao()
    }

    /**
     * Left empty, because AppDatabase.instance builds itself on first use.
     */
    override fun init(context: Context?) {

    }
}
