package com.torlanex.workimpl.serviceimpl

import android.app.Activity
import android.content.Context
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.ui.findworkcard.IWorkTypeDialogService
import com.torlanex.workimpl.util.WorkPublishWorkerCardUtil

/**
 * The worker card's work type picker (WorkPublishWorkerCardUtil's level-2 sheet, five at most):
 * "确定" hands the picks to the listener as comma lists of ids and names.
 */
class WorkTypeDialogService : IWorkTypeDialogService {
    private var listener: ((ids: String?, names: String?) -> Unit)? = null

    override fun init(context: Context?) {}

    override fun showWorkTypeDialog(activity: Activity, workTypeIds: String, workTypeNames: String) {
        val ids = workTypeIds.split(",").filter { it.isNotBlank() }
        val names = workTypeNames.split(",")
        val picked = ids.mapIndexed { i, id -> WorkTypeDto(id = id.trim().toLongOrNull(), level = 2, name = names.getOrNull(i).orEmpty()) }
        WorkPublishWorkerCardUtil.showWorkTypeDialog(activity, picked) { dialog, _ ->
            val selected = dialog.selected
            listener?.invoke(selected.joinToString(",") { it.id?.toString().orEmpty() }, selected.joinToString(",") { it.name.orEmpty() })
        }
    }

    override fun setSelectorListener(listener: ((ids: String?, names: String?) -> Unit)?) {
        this.listener = listener
    }
}
