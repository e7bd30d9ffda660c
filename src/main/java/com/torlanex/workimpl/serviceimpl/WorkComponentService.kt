/*
 * Lets other modules show the find-work page's prompt to turn on job seeking: one call asks the
 * dialog queue whether the prompt is due, and the other shows it with the caller's onOpened
 * callback.
 */
package com.torlanex.workimpl.serviceimpl

import android.app.Activity
import android.content.Context
import com.jz.worki.iservice.IWorkComponentService
import com.torlanex.workimpl.ui.findwork.dialog.DialogOpenWorkStatus
import com.torlanex.workimpl.util.worklist.FindWorkDialogQueueUtil

/** The prompt to start looking for work (DialogOpenWorkStatus), under the find-work page's conditions. */
class WorkComponentService : IWorkComponentService {

    override fun init(context: Context?) {}

    override fun checkIfNeedShowOpenSeekingDialog(): Boolean = FindWorkDialogQueueUtil.getInstance().isShowOpenWorkStatusDialog()

    override fun showOpenSeekingDialog(activity: Activity, onOpened: () -> Unit) = DialogOpenWorkStatus.showDialog(activity, onOpened)
}
