package com.torlanex.userimpl.serviceimpl

import android.content.Context
import com.jz.common.compat.service.IMineHomeDialogShowUtilsService
import com.torlanex.userimpl.ui.dialog.UserDialogQueueUtil

/** The mine page's dialog queue (UserDialogQueueUtil): whether it counts as showing one now. */
class MineHomeDialogShowUtilsService : IMineHomeDialogShowUtilsService {

    override fun init(context: Context?) {}

    override fun setStartShowDialog(start: Boolean) = UserDialogQueueUtil.getInstance().changeStartShowDialogStatus(start)
}
