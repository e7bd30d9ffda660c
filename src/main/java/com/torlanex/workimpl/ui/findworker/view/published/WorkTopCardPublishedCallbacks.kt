package com.torlanex.workimpl.ui.findworker.view.published

import android.view.View
import com.jz.common.bean.MyRecruitItemBean

/**
 * What the buttons of a published recruitment's card do (MyRecruitViewHolder): the page that
 * shows the cards decides. modify is told 1 for 修改, 2 for 发布 (a draft), 0 otherwise; sticky the
 * action sent to the backend ("offline", "resume") and the page's own code for it.
 */
class WorkTopCardPublishedCallbacks(
    val modify: ((View, MyRecruitItemBean, Int) -> Unit)? = null,
    val full: ((View, MyRecruitItemBean) -> Unit)? = null,
    val delete: ((View, MyRecruitItemBean) -> Unit)? = null,
    val stop: ((View, MyRecruitItemBean) -> Unit)? = null,
    val refreshJob: ((View, MyRecruitItemBean) -> Unit)? = null,
    val detail: ((View, MyRecruitItemBean) -> Unit)? = null,
    val sticky: ((View, MyRecruitItemBean, String, Int) -> Unit)? = null,
    val groupBomb: ((View, MyRecruitItemBean) -> Unit)? = null,
    val expend: ((MyRecruitItemBean) -> Unit)? = null,
    val rePublish: ((MyRecruitItemBean) -> Unit)? = null,
) {
    /** The group bomb page's names: edit (修改), delete, share (the card has no share button) and the card's tap. */
    constructor(
        editPublishedJob: ((View, MyRecruitItemBean, Int) -> Unit)?,
        deletePublishedJob: ((View, MyRecruitItemBean) -> Unit)?,
        myPublishedShareClick: ((View, MyRecruitItemBean) -> Unit)?,
        itemClick: ((View, MyRecruitItemBean) -> Unit)?,
    ) : this(modify = editPublishedJob, delete = deletePublishedJob, detail = itemClick)

    /**
     * The deprecated find-worker top card's names (WorkerTopCardPublishedContainerNew): replaceNext
     * 已招满, stopRecruit, refresh, top the sticky action, onAddEntrustListener 延长招聘 and
     * extendedRecruitment 重新发布; republish takes modify's 发布 of a draft (mode 2).
     */
    constructor(
        modify: ((View, MyRecruitItemBean, Int) -> Unit)?,
        replaceNext: ((View, MyRecruitItemBean) -> Unit)?,
        stopRecruit: ((View, MyRecruitItemBean) -> Unit)?,
        refresh: ((View, MyRecruitItemBean) -> Unit)?,
        republish: ((View, MyRecruitItemBean) -> Unit)?,
        top: ((View, MyRecruitItemBean, String, Int) -> Unit)?,
        onAddEntrustListener: ((MyRecruitItemBean) -> Unit)?,
        extendedRecruitment: ((MyRecruitItemBean) -> Unit)?,
    ) : this(
        modify = { v, bean, mode -> if (mode == 2) republish?.invoke(v, bean) else modify?.invoke(v, bean, mode) },
        full = replaceNext, stop = stopRecruit, refreshJob = refresh, sticky = top,
        expend = onAddEntrustListener, rePublish = extendedRecruitment,
    )
}
