/*
 * Handles the draft-save response on the main thread. On success it notifies listeners through the
 * data bus, clears the cached recruit info, shows a toast and releases the manager's subscription.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.common.AppGlobal
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.popup.toast.JgjCommonToast

internal object GenerateWaitPublishSuccessHandler : (RespRoot<PublishRecruitmentResult>) -> Unit {
    override fun invoke(response: RespRoot<PublishRecruitmentResult>) {
        // An unsuccessful response does nothing here, so the cache and the disposable stay as they
        // are.
        if (response.success()) {
            WorkDataBusManager.postGenerateWaitPublish()
            WorkPublishRecruitUtil.removeCachePublishRecruitInfo()
            JgjCommonToast.instance().showShortToast(AppGlobal.instance.getApplication(), "信息已存入草稿箱，可在我的招聘岗位列表查看", 0)
            GenerateWaitPublishManager.disposable?.dispose()
            // Resetting the field after disposing means the manager no longer holds the finished
            // subscription.
            GenerateWaitPublishManager.disposable = null
        }
    }
}
