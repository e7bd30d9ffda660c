/*
 * A bottom sheet asks whether a posted job is still hiring and offers two actions: mark the job as
 * filled, or refresh it. Marking it filled goes to one of two endpoints, chosen by
 * jobData.pub_type. Refreshing first loads an annual config, then calls refreshJobs with isAnnual
 * set to 1 or 0. Each network call is wrapped in a loading-count transformer bound to the activity
 * on top of the stack. Each successful change runs refreshNotify. show records display timestamps
 * and logs a modal-view event.
 */
package com.torlanex.workimpl.ui.popup

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.repo.WorkListRepository
import com.torlanex.workimpl.repo.WorkerListRepository
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.keel.error.BusinessException
import com.jz.basic.network.ApiManager
import com.jz.common.AppGlobal
import com.jz.common.R
import com.jz.common.bean.JobExpireData
import com.jz.common.dialog.buydialog.BuyWorkBeanDialog
import com.jz.common.dialog.buydialog.BuyWorkBeanManager
import com.jz.common.dialog.buydialog.OnPayCallback
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.WebLauncher
import com.jz.common.webview.nativefunc.NativeFuncHelper
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.ignore
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.workimpl.databinding.WorkDialogJobInfoStatusOnlyTipsBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * mPageType only picks analytics seat numbers: 0 gives 47 and 48, any other value gives 39 and 40.
 * refreshCallback is optional and runs after the data-bus post in refreshNotify.
 */
class DialogJobInfoStatusOnlyTips(
    var mContext: Context, private val
    jobData: JobExpireData, private var mPageType: Int = 0, private val refreshCallback: (() -> Unit)? = null
) : BottomSheetDialog(mContext, R.style.CommonBottomSheetDialog) {

    /**
     * Assigned in onCreate, where all click listeners are also wired, so the views are only
     * touched after onCreate has run.
     */
    private lateinit var mViewBinding: WorkDialogJobInfoStatusOnlyTipsBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 点击空白处 不消失
        setCanceledOnTouchOutside(false)
        mViewBinding = WorkDialogJobInfoStatusOnlyTipsBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)

        // Line breaks are removed so the title shows as one line; a null title becomes empty text.
        mViewBinding.tvContent.text = (jobData.title ?: "").replace("\n", "")

        mViewBinding.ivClose.setOnClickListener {
            dismiss()
        }

        mViewBinding.btnFull.setOnClickListener {
            clickEvent(if (mPageType == 0) 47 else 39, "我招满了")
            // A pub_type of 0 sets the full tag to status 0 through the worker-list repository;
            // any other value posts the pid to the enterprise stop-work endpoint.
            if (jobData.pub_type == 0) {
                WorkerListRepository.setFullTagStatus(jobData.pid.toString(), 0)
                    .compose(
                        LoadingCountProcessTransformer(
                            ActivityLoadingCountProcessor(
                                AppGlobal.instance.topActivityOfStack, null
                            )
                        )
                    ).subscribeIo().exceptionSystemOrBusiness()
                    .subscribe({
                        // The dialog is dismissed whether or not success() is true, and only
                        // refreshNotify depends on it; on an error the toast is shown and the
                        // dialog stays open.
                        if (it.success()) {
                            refreshNotify()
                        }
                        dismiss()
                    }, {
                        // Falls back to fixed text when the error carries no message.
                        context.showShortToast(it.message ?: "出错了！请稍后在试", -2)
                    }).ignore()
            } else {
                ApiManager.getAnnotationApiService(MApiOfWork::class.java).stopEnterpriseWork(
                    mapOf(
                        "pid" to jobData.pid
                    )
                ).compose(
                    LoadingCountProcessTransformer(
                        ActivityLoadingCountProcessor(
                            AppGlobal.instance.topActivityOfStack, null
                        )
                    )
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .exceptionSystemOrBusiness()
                    .subscribe({
                        if (it.success()) {
                            refreshNotify()
                        }
                        dismiss()
                    }, {
                        context.showShortToast(it.message ?: "出错了！请稍后在试", -2)
                    }).ignore()
            }


        }

        mViewBinding.btnRefresh.setOnClickListener {
            clickEvent(if (mPageType == 0) 48 else 40, "刷新岗位")

            // Config type 5 is fetched; an annualConsumeNum above 0 requests an annual refresh
            // (for example, 2 leads to refresh(1)). If success() is false, nothing happens and the
            // dialog stays open.
            CommonRepository.getActivityAnnualConfigs(5).compose(
                LoadingCountProcessTransformer(
                    ActivityLoadingCountProcessor(AppGlobal.instance.topActivityOfStack, null)
                )
            ).exceptionSystemOrBusiness()
                .observeMain().subscribe({
                    if (it.success()) {
                        if (it.data.annualConsumeNum > 0) {
                            refresh(1)
                        } else {
                            refresh(0)
                        }
                    }
                }, {
                    context.showShortToast(it.message ?: "出错了！请稍后在试", -2)
                })

        }

    }

    override fun show() {
        super.show()
        // Both timestamps are saved on every call to show: one for any display, one keyed by this
        // job's pid.
        SPCompatUtils.saveJobInfoDialogStatusShowTime()
        SPCompatUtils.saveJobInfoDialogStatusOnlyShowTime(jobData.pid)
        AppMarKEventUtil.initialize()
            .showModal(MarkCompatUtil.getMarKatPage(), "您还招人吗")
    }

    /**
     * Sends a button-click event for the current page with the given seat and title, tagged with
     * the source "popup".
     */
    private fun clickEvent(seat: Int, title: String) {
        AppMarKEventUtil.initialize().clickButton(
            MarkCompatUtil.getMarKatPage(), title, seat, "popup"
        )
    }

    private fun refreshJobBuyBean(
        haveNum: Int,
        pid: Int,
        ac: Activity,
        callback: (() -> Unit)? = null
    ) {
        val consumeNum = DataStoreProxy.instance().getValue("find_work_refresh_job_bean", 0)
        val buyWorkBeanManager = BuyWorkBeanManager.Builder().setType(11)
            .setPage(MarkCompatUtil.getMarKatPage()).setConsumeNum(consumeNum).setHaveNum(haveNum)
            .setFlow_id(pid).build()
        BuyWorkBeanDialog(ac).apply {
            show(buyWorkBeanManager)
            setOnCancelCallback {}
            setOnPayCallback(object : OnPayCallback {
                override fun onPayResultSuccess() {
                    ac.runOnUiThread {
                        this@DialogJobInfoStatusOnlyTips.context.showShortToast("刷新成功", 1)
                        refreshNotify()
                        callback?.invoke()
                    }
                }

                override fun onPayFailed() {
                }

            })
        }
    }

    /**
     * Posts the find-worker tab reset with value 1 first, then notifies the caller.
     */
    private fun refreshNotify() {
        WorkDataBusManager.postFindWorkerTabReSet(1)
        refreshCallback?.invoke()
    }

    /**
     * isAnnual is passed through to refreshJobs. The response's needBuy and code decide whether
     * the job was refreshed, a purchase page opens, or an error toast is shown.
     */
    private fun refresh(isAnnual: Int = 0) {
        WorkListRepository.refreshJobs(
            jobData.pid.toString(), isAnnual
        ).compose(
            LoadingCountProcessTransformer(
                ActivityLoadingCountProcessor(AppGlobal.instance.topActivityOfStack, null)
            )
        ).subscribeIo().observeMain().subscribe({
            if (it.success()) {
                // Copies the job's pid into the response data before it is inspected.
                it.data?.pid = jobData.pid.toInt()
                // needBuy 0 means the refresh is done. The toast reports an annual-card use when
                // annual_consumed is above 0, and otherwise reports a plain refresh.
                when (it.data?.needBuy) {
                    0 -> {
                        context.showShortToast(
                            if ((it.data?.annual_consumed
                                    ?: 0) > 0
                            ) "已消耗一次刷新岗位卡权益" else "已为您刷新，请及时接通牛人电话",
                            Toast.LENGTH_SHORT
                        )
                        refreshNotify()

                        dismiss()

                    }

                    // A null needBuy does nothing and leaves the dialog open.
                    null -> {
                    }

                    else -> {
                        // Any other needBuy value, such as 1, opens the refresh-card purchase page
                        // for "/find/worker" and closes the dialog.
                        WebLauncher.launchRefreshCardPurchasePage(
                            context, "/find/worker", null
                        )
                        dismiss()
                    }
                }
            } else {
                // Code 1003 also routes to the purchase page. Any other failure code shows the
                // server msg as a weak toast on NativeFuncHelper.activity, and the dialog stays
                // open.
                if(it.code==1003){
                    WebLauncher.launchRefreshCardPurchasePage(
                        context,
                        "/find/worker",
                        null
                    )
                    dismiss()
                }else{
                    JgjWeakToast.instance()
                        .showShortToast(NativeFuncHelper.activity, it.msg, -2)
                }
            }
        }, {
            // Both error kinds show the same toast with a fallback text, and the dialog is not
            // dismissed.
            if (it is BusinessException) {
                context.showShortToast(it.message ?: "出错了！请稍后在试", -2)
            } else {
                context.showShortToast(it.message ?: "出错了！请稍后在试", -2)
            }
        }).ignore()
    }
}
