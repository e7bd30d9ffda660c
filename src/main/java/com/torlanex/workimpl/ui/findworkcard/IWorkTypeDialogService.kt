package com.torlanex.workimpl.ui.findworkcard

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * The full work type picker as a dialog (the part holding it registers it): opens with the work
 * types picked so far (ids and names, comma lists) and hands the new picks to the listener set.
 */
interface IWorkTypeDialogService : IProvider {
    fun showWorkTypeDialog(activity: Activity, workTypeIds: String, workTypeNames: String)
    fun setSelectorListener(listener: ((ids: String?, names: String?) -> Unit)?)
}
