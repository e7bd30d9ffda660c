package com.torlanex.workimpl.ui.findworker.view.published

import android.view.View
import com.torlanex.workimpl.bean.mypublishrecruit.MyPublishRecruitBean
import com.torlanex.workimpl.ui.myrecruit.TrackEventCallbacks

/** A published recruitment's top card on the find-worker page (the deprecated cards): its page, callbacks, marks and recruitment. */
interface IPublishedView {
    /** Whether the card stands on the find-worker page (the sticky page's source). */
    fun isFindWorker(findWorkerPage: Boolean)

    fun setCallBacks(callbacks: WorkTopCardPublishedCallbacks)

    fun setEvent(event: TrackEventCallbacks)

    /** The card's view, to put on the page. */
    fun getContentView(): View

    fun setCardInfo(projectInfo: MyPublishRecruitBean.ProjectListBean)
}
