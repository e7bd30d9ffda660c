/*
 * Renews the validity period of recruitment posts. A tips dialog over expiring jobs either starts
 * renewal for a single post or opens the recruitment list when there are several. For publish type
 * "2", renewal goes straight to the bean-charge/VIP page. Otherwise it calls the renewal endpoint,
 * and when beans are short it sends the user to charging and retries after a successful charge is
 * reported. The optional Runnable is the caller's completion hook, run when renewal is treated as
 * done.
 */
package com.torlanex.workimpl.util

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.ui.popup.ExtendedRecruitmentTipsDialog
import com.jz.basic.popup.dialog.dialog.DialogTagged
import com.jz.common.AppGlobal
import com.jz.common.bean.JobExpireData
import com.jz.common.compat.service.IMarKatService
import com.jz.common.dialog.buydialog.BuyWorkBeanDialog
import com.jz.common.dialog.buydialog.BuyWorkBeanManager
import com.jz.common.dialog.buydialog.OnPayCallback
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.webview.nativefunc.pay.PublishWorkChargeResultJsBridge
import com.jz.scaffold.extension.exceptionSystem
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast

/**
 * 岗位延期招募Util
 */
object WorkExtendedRecruitmentUtil {
    /**
     * 展示延期招募提示弹窗
     */
    @JvmStatic
    fun showExtendedRecruitment(
        context: Context, list: List<JobExpireData>
    ): ExtendedRecruitmentTipsDialog {
        // An empty list also takes the else branch and just opens the recruitment list.
        return ExtendedRecruitmentTipsDialog.Builder(context).setContentTip(list)
            .setClickFunction { dialog: DialogTagged ->
                if (list.size == 1) {
                    // For one post, dismissal is handed in as the runnable, so the dialog stays
                    // open until the renewal flow runs it.
                    handleExtendedRecruitment(
                        context,
                        list[0].pid,
                        "${list[0].pub_type}",
                        listOf(
                            list[0].wkTyId?.toString() ?: ""
                        ),
                        list[0].enterId,
                    ) { dialog.dismissPopup() }
                } else {
                    //跳转我的招聘
                    ARouter.getInstance().build("/work_impl/ui/my_recruit_activity")
                        .navigation()
                    dialog.dismissPopup()
                }
            }.build()
    }

    /**
     *处理延期招募逻辑
     */
    @JvmStatic
    fun handleExtendedRecruitment(
        context: Context, pid: Long, pubType: String, workTypeIds: List<String>? = emptyList(), specialId: Int? = null, runnable: Runnable? = null
    ) {
        // Only a FragmentActivity can host the request's loading indicator, so any other Context
        // is set aside here.
        var mContext = if (context is FragmentActivity) context else null
        // Type "2" skips the request: the charge page opens and the runnable runs at once, without
        // waiting for that page's result.
        if (pubType == "2") {
            //跳转充豆会员
            CommonH5NavigationUtil.jumpToChargeBeanAndVip(workTypeIds?.joinToString(","), specialId)
            runnable?.run()
        } else {
            // If the top activity is not a FragmentActivity either, the call returns silently and
            // the runnable never runs.
            if(mContext == null) {
                mContext =
                    AppGlobal.getInstance().getTopActivityOfStack() as? FragmentActivity? ?: return
            }
            handleBuckleBeans(mContext,pid,workTypeIds,specialId,runnable)
        }
    }


    //处理扣豆逻辑
    private fun handleBuckleBeans(
        context: FragmentActivity, pid: Long, workTypeIds: List<String>? = emptyList(), specialId: Int? = null, runnable: Runnable? = null
    ){
        WorkerListRepository.postJobRenewal(pid).loading(ActivityLoadingCountProcessor(context, context))  //loading动画
            .exceptionSystem() //统一系统异常处理
            .map {
                // Reduces the JSON to Pair(status, bean_num), each 0 when data is null, is not an
                // object or lacks the key; for example {"status":1,"bean_num":20} gives Pair(1,
                // 20).
                val data = it.data
                var status = 0
                if (data != null && data.isJsonObject) {
                    status = data.asJsonObject.get("status")?.asInt ?: 0
                }
                var beanNum = 0
                if (data != null && data.isJsonObject) {
                    beanNum = data.asJsonObject.get("bean_num")?.asInt ?: 0
                }
                val respRoot = RespRoot<Pair<Int, Int>>()
                respRoot.msg = it.msg
                respRoot.code = it.code
                respRoot.data = Pair(status, beanNum)
                respRoot
            }.observeMain().subscribe {
                if (it.success() && it.data.first == 1) {//status:1，续招成功
                    JgjCommonToast.instance().showShortToast(context,"您已成功延长岗位有效期",0)
                    runnable?.run()
                } else if (it.code == 4007 || (it.success() && it.data.first != 1)) {
                    val consumeBeanNum = it.data.second
                    //跳转充豆会员，充值成功后重新扣豆
                    CommonH5NavigationUtil.jumpToChargeBeanAndVip(workTypeIds?.joinToString(","), specialId) {
                        if (PublishWorkChargeResultJsBridge.isChargeBeanSuccess()) {
                            // The retry passes only pid and runnable, so workTypeIds and specialId
                            // revert to their defaults on any second charge.
                            handleBuckleBeans(context, pid, runnable = runnable)
                        }
                    }
                } else {
                    if(it.success()){//延期成功
                        runnable?.run()
                    }else{
                        // Other failures show the server message and leave the runnable unrun.
                        JgjWeakToast.instance().showShortToast(context,it.msg,0)
                   }
                }
            }
    }


    /**
     * 展示购买豆弹窗
     */
    private fun showBuyBeanDialog(context: FragmentActivity, consumeBeanNum: Int, pid: Long, runnable: Runnable? = null) {
        // Builds a type 24 purchase dialog comparing the beans to consume with the user's balance;
        // a successful payment retries renewal with the same pid and runnable.
        BuyWorkBeanDialog(context).apply {
            show(
                BuyWorkBeanManager.Builder().setType(24)
                    .setConsumeNum(consumeBeanNum).setHaveNum(UserManager.getUserBeans())
                    .setPage(ServiceHelper.getServiceProvider(IMarKatService::class.java)?.getMarKatPage())
                    .build()
            )
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnPayCallback(object : OnPayCallback {
                override fun onPaySuccess() {
                    handleBuckleBeans(context, pid, runnable = runnable)
                }
            })

        }
    }


}
