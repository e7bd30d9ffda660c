package com.torlanex.workimpl.ui.workdetail

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.jz.common.utils.WebLauncher
import com.jz.scaffold.extension.showShortToast
import com.torlanex.workimpl.bean.bean.PostJobSnapshot
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * The operations on one's own recruitment offered in the detail page's bottom bar, in the order the
 * bar shows them (the last one shown is the filled main button).
 */
enum class MineWorkOperation(val text: String) {
    WORK_DELETE("删除"),
    WORK_STOP("停止招聘"),
    WORK_FULL("已招满"),
    WORK_FIT_PERSON("合适的人"),
    WORK_HIGH_PERSON("优质牛人"),
    WORK_EDITOR("修改"),
    WORK_AGAIN("重新发布"),
    WORK_PUBLISH("发布岗位"),
}

/** The bottom bar's order of the operations. */
val operationComparator: Comparator<MineWorkOperation> = compareBy { it.ordinal }

/** A bottom slot's click: the operation the slot holds at the time of the tap. */
private fun WorkDetailActivity.mineBottomClick(view: WorkDetailCheckedTextView?) = View.OnClickListener {
    val operation = view?.getOperationType() ?: return@OnClickListener
    if (mPid == 0L) return@OnClickListener
    mineWorkClick(operation)
}

fun initMineBottomText1(view: WorkDetailCheckedTextView?, activity: WorkDetailActivity) = activity.mineBottomClick(view)
fun initMineBottomText2(view: WorkDetailCheckedTextView?, activity: WorkDetailActivity) = activity.mineBottomClick(view)
fun initMineBottomText3(view: WorkDetailCheckedTextView?, activity: WorkDetailActivity) = activity.mineBottomClick(view)
fun initMineBottomText4(view: WorkDetailCheckedTextView?, activity: WorkDetailActivity) = activity.mineBottomClick(view)

/**
 * What "修改" / "发布岗位" do once the service block let them through: a change asks for the
 * recruitment's edit info (its observer opens the publish page: 1 a person's, 2 a company's); a
 * draft (status 7) is published as it is.
 */
fun mineWorkClickCallback(type: MineWorkOperation, activity: WorkDetailActivity): () -> Unit = {
    with(activity) {
        if (type == MineWorkOperation.WORK_EDITOR) {
            reportFuncButtonClick("修改", 50)
            mEditorWorkType = if (mWorkProject?.pub_type == "0") 1 else 2
            mViewModel.getEditInfo(mPid)
        } else {
            reportFuncButtonClick("发布岗位", 54)
            mWorkDetailRepo?.toSnapshot()?.let { snapshot ->
                lifecycleScope.launch { mineWorkClickSnapshotJob(this@with, snapshot) }
            }
        }
    }
}

/** Publishes [snapshot] (a draft as a draft, else as a new recruitment) and shows the detail again. */
suspend fun mineWorkClickSnapshotJob(activity: WorkDetailActivity, snapshot: PostJobSnapshot) {
    val action = if (snapshot.status == 7) 4 else 1
    activity._postJobDelegate.postJob(action, true, snapshot, null) ?: return
    activity.refreshDetail()
}

/** Publishes [snapshot] again on the company's VIP recruitment equity (the quota is left). */
suspend fun mineWorkClickEquitySnapshotJob(activity: WorkDetailActivity, snapshot: PostJobSnapshot) {
    activity._postJobDelegate.postJob(1, true, snapshot, null) ?: return
    activity.refreshDetail()
}

/** The publishing view model's refusals, shown as tips. */
fun WorkDetailActivity.tipCollector() = FlowCollector<String> { tip -> showShortToast(tip, -2) }

/** Pages the detail's view model asks to open: 1 the refresh card purchase page (no refresh left). */
fun WorkDetailActivity.launchPageCollector() = FlowCollector<Int> { page ->
    if (page == 1) WebLauncher.launchRefreshCardPurchasePage(this, "/user/recruit/info", null)
}
