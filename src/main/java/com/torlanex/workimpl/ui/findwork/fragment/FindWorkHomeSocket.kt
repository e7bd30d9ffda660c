package com.torlanex.workimpl.ui.findwork.fragment

import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.ui.findwork.dialog.DialogSocketPushFindWork
import com.jz.common.interfaci.i.MsgCmdFilter

/**
 * The frames the find-work home hears on the long connection: the recruitment the backend pushes
 * while the page is shown (the answer to the page's state frames 3 and 5).
 */
class WebSocketMsgCmdFilter : MsgCmdFilter {
    override fun filter(cmd: Int?): Boolean = cmd == CMD_PUSH_FIND_WORK

    companion object {
        const val CMD_PUSH_FIND_WORK = 4
    }
}

/** Shows the pushed recruitment's sheet over the home while the home is still in front. */
class SocketWorkDetailCallback(private val fragment: FindWorkHomeFragment) : (WorkDetailRepo) -> Unit {
    override fun invoke(repo: WorkDetailRepo) {
        if (!fragment.isAdded || fragment.isHidden || !fragment.isResumed) return
        DialogSocketPushFindWork.showDialog(fragment.activity, repo)
    }
}
