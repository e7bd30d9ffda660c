package com.torlanex.workimpl.ui.findwork.fragment

import com.torlanex.workimpl.util.worklist.FindWorkDialogQueueUtil
import com.jz.common.utils.dialogqueue.IDismissDialog

/**
 * @describe : 弹窗消失后希望清除某个弹窗队列
 */
val RemoveDismissedDialogAction : (IDismissDialog) -> Unit = {
    FindWorkDialogQueueUtil.getInstance().removeDialog(it)
}
