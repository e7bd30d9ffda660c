/*
 * Handles the reply to marking or unmarking a worker as unsuitable. On success it posts the
 * reason, stores it on the business info and passes the status to the view model's group extend
 * update. On failure it shows a failure toast.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.dto.BusinessInfo
import com.torlanex.messageimpl.bean.dto.UninterestedWorkerBean
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.popup.toast.JgjCommonToast

internal class UninterestOfMessageHandler(
    private val status: Int,
    private val model: MessageViewModel,
    private val reasonInfo: UninterestedWorkerBean,
    private val groupExtendDataInfo: BusinessInfo?,
    private val uid: Long?
) :
    Function1<RespRoot<Any>, Unit> {
    override fun invoke(root: RespRoot<Any>) {
        if (root.success()) {
            // Status 0 shows the toast confirming that the unsuitable mark was removed.
            if (0 == status) JgjCommonToast.instance().showShortToast(
                model.application,
                "您已取消对该牛人的不适合标记",
                0
            )
            model._mInterestedResultLiveData.postValue(reasonInfo)
            // Replaces any earlier list with this single reason; skipped when the info is null.
            groupExtendDataInfo?.uninterestedWorker = listOf(reasonInfo)
            model.updateGroupExtendDataInfo(uid, status, groupExtendDataInfo, 1)
        } else JgjCommonToast.instance().showShortToast(
            model.application,
            "操作失败",
            -2
        )
    }
}
