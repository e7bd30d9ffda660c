/*
 * Feeds a view model's tip and loading-count LiveData into toasts and one shared loading dialog
 * for an Activity. subscribeBasicData observes both streams through the lifecycle owner. Tips go
 * to one of two toast styles by level. Each loading-count update is stored per view model, and the
 * dialog stays up while the summed count is nonzero. The Activity is held weakly, and onDestroy
 * dismisses the dialog.
 */
package com.jz.scaffold.keel.ui

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.publisher.LoadingCountLiveDataPublisher
import com.jz.basic.keel.publisher.TipsLiveDataPublisher
import com.jz.basic.log.LogProxy
import com.jz.basic.toast.JgjAbstractToast
import com.jz.scaffold.popup.dialog.LoadingDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast
import java.lang.ref.WeakReference

/**
 * ui层帮助类
 */
class BasicUiHelper(
    activity: Activity?,
    private val lifecycleOwner: LifecycleOwner?
) : IUiHelper {

    /**
     * Held weakly so the helper does not keep the Activity reachable; context turns null once it
     * is collected.
     */
    private val activityWeakReference: WeakReference<Activity> = WeakReference(activity)
    private val context: Activity?
        get() = activityWeakReference.get()
    /**
     * Created on the first loading update that finds a live Activity, then reused for every show
     * and dismiss.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Latest count reported by each subscribed view model, keyed by its toString().
     */
    private val loadingCountMap: MutableMap<String, Int> = mutableMapOf()
    private val commonToast: JgjAbstractToast = JgjCommonToast()
    private val weakToast: JgjAbstractToast = JgjWeakToast()

    override fun onDestroy() {
        loadingDialog?.dismiss()
    }

    /**
     * With no lifecycle owner, nothing is observed and only an error is logged; a null viewModel
     * is a no-op.
     */
    override fun <VM> subscribeBasicData(viewModel: VM?) where VM : TipsLiveDataPublisher, VM : LoadingCountLiveDataPublisher {
        if (lifecycleOwner == null) {
            LogProxy.instance()
                .e("BasicUiHelper", "lifecycleOwner is null")
            return
        }
        viewModel?.tipsLive?.observe(lifecycleOwner) { tips: TipsPacked ->
            showTips(
                tips
            )
        }
        viewModel?.loadingCountLive?.observe(lifecycleOwner) { loadingCount: Int ->
            loadingCountMap[viewModel.toString()] = loadingCount
            showOrHideLoading()
        }
    }

    private fun showTips(tipsPacked: TipsPacked) {
        // Level 2 uses the common toast and level 1 the weak toast; any other level shows nothing.
        if (tipsPacked.tipLevel == 2) {
            commonToast.showShortToast(
                context,
                tipsPacked.msg,
                tipsPacked.tipMood
            )
        } else if (tipsPacked.tipLevel == 1) {
            weakToast.showShortToast(
                context,
                tipsPacked.msg,
                tipsPacked.tipMood
            )
        }
    }

    private fun showOrHideLoading() {
        // With the Activity gone, the dialog is neither created nor updated for this count change.
        if (context == null) {
            LogProxy.instance()
                .e("BasicUiHelper", "context is null")
            return
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context!!)
        }
        // Totals across all view models, e.g. {A:2, B:0} shows the dialog and {A:0, B:0} dismisses
        // it.
        if (loadingCountMap.values.sum() != 0) {
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }
}
