/*
 * Wraps the scaffold's item click attachment for a single child view id and puts a login check in
 * front of the caller's listener. It returns the listener's result, or true when the check handled
 * the tap.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.attachOnItemClickListener as attachClicks

/** Taps on the rows' view [id]; with [requireNeedLogin] a visitor's tap opens the login instead. */
internal fun RecyclerView.attachOnItemClickListener(
    id: Int,
    requireNeedLogin: Boolean,
    listener: (recyclerView: RecyclerView, position: Int, clickView: View) -> Boolean,
) = attachClicks(intArrayOf(id)) { rv, position, view ->
    if (requireNeedLogin && !UserManager.isLogin()) {
        // A visitor's tap asks the login service for its dialog and is consumed even when no
        // service is found, so the listener never runs.
        ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
        true
    } else listener(rv, position, view)
}
