package com.jz.worki.iservice

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

/** The work module's prompt to start looking for work, shown from the mine page. */
interface IWorkComponentService : IProvider {
    fun checkIfNeedShowOpenSeekingDialog(): Boolean
    /** Shows the prompt; [onOpened] runs when it closes (the user may have turned job seeking on). */
    fun showOpenSeekingDialog(activity: Activity, onOpened: () -> Unit)
}
