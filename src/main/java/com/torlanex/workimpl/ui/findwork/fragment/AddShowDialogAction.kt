package com.torlanex.workimpl.ui.findwork.fragment

import com.torlanex.workimpl.util.worklist.FindWorkDialogQueueUtil
import com.jz.common.utils.dialogqueue.IDismissDialog

/**
 * @describe : 要展示某个弹窗, 但会经过FindWorkDialogQueueUtil筛选
 */
val AddShowDialogAction : (IDismissDialog) -> Unit = {
    FindWorkDialogQueueUtil.getInstance().addShowDialog(it)
}
