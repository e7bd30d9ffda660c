package com.torlanex.workimpl.ui.fragment

import android.text.style.ClickableSpan
import android.view.View
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.meerkat.event.getPublicClickMap
import com.jz.common.utils.WebLauncher
import com.torlanex.workimpl.bean.sticky.JobListBean

/** The recruitment switch sheet was cancelled: marked as a click on 取消. */
internal class RecruitmentSelectorCancelCallback(private val fragment: StickyRecruitmentFragment) : (View) -> Unit {
    override fun invoke(view: View) {
        AppMarKEventUtil.initialize().clickButton("取消".getPublicClickMap("切换招工", 1))
    }
}

/** The recruitment picked on the switch sheet becomes the one to stick (none picked keeps the current one). */
internal class RecruitmentSelectorConfirmCallback(private val fragment: StickyRecruitmentFragment) : (View, JobListBean?) -> Unit {
    override fun invoke(view: View, job: JobListBean?) {
        AppMarKEventUtil.initialize().clickButton("确定".getPublicClickMap("切换招工", 2))
        job ?: return
        fragment.mViewModel.selectRecruitment(job.pid)
    }
}

/** The switch sheet showed. */
internal object RecruitmentSelectorShowCallback : () -> Unit {
    override fun invoke() {
        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "切换招工")
    }
}

/** The 增值服务协议 link of the purchase notes: opens the agreement page. */
internal class PurchaseAgreementSpan(private val fragment: StickyRecruitmentFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        WebLauncher.launchValueAddedServicesAgreement(fragment.context ?: widget.context)
    }
}
