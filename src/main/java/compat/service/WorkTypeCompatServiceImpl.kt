/*
 * Links work-type and verification calls to older app code. It converts followed work types into
 * MyWorkTypeBean rows that replace the type-2 rows in the local work-type table, and it forwards
 * the real-name dialog request to DialogRealNameSubscribe.
 */
package compat.service

import android.app.Activity
import android.content.Context
import com.torlanex.jlongg.db.datacenter.dataoperations.DBFactory
import com.torlanex.jlongg.work.bean.MyWorkTypeBean
import com.torlanex.userimpl.ui.dialog.DialogRealNameSubscribe
import com.jz.worki.i.IWorkType
import com.jz.worki.iservice.IWorkTypeCompatService

class WorkTypeCompatServiceImpl : IWorkTypeCompatService {
    override fun init(context: Context?) {

    }

    override fun insertFollowingJobWorkTypeFromRemoteToOldDatabase(context: Context, iWorkTypes: Collection<IWorkType>?) {
        // Null entries are dropped, and a null pid or ppid becomes 0.
        val beans = iWorkTypes?.filterNotNull()?.map { iWorkType ->
            MyWorkTypeBean().apply {
                name = iWorkType.nameGet()
                pid = iWorkType.pidGet()?.toInt() ?: 0
                ppid = iWorkType.ppidGet()?.toInt() ?: 0
                isDelete = false
                type = 2
            }
        }

        // Old type-2 rows are deleted only when at least one new bean exists, so a null or empty
        // input leaves the table unchanged.
        if (null != beans && beans.isNotEmpty()) {
            DBFactory.getWorkTypeListDbHelperImpl().deleteType2(2)
            for (bean in beans) {
                DBFactory.getWorkTypeListDbHelperImpl().insertMyWorkType(bean)
            }
        }
    }

    override fun showRealNameVerifyDialog(activity: Activity, isSubscribe: Boolean, onCancel: (() -> Unit)?) {
        // The trailing lambda runs from the dialog and invokes `onCancel` if one was given.
        DialogRealNameSubscribe.showDialog(activity, isSubscribe) {
            onCancel?.invoke()
        }
    }

}
