/*
 * Helper for evaluating a contact afterwards. It keeps a per-phone cache of the date an evaluation
 * was submitted and exposes two data-bus channels, one to refresh the job list and one to carry a
 * pid for complaint compensation. It also builds ContactConfigParamsBean instances for the
 * evaluation step. performEvaluateSucceedAction ties these together: it logs analytics, then posts
 * compensation, shows a points toast or shows a thank-you toast. It posts a refresh on every path,
 * which reaches whatever was registered through the observe methods.
 */
package com.jz.common.contact.util

import android.content.Context
import android.view.LayoutInflater
import android.widget.Toast
import com.jz.basic.databus.JgjDataBus
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.contact.bean.ContactConfigParamsBean
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.ContactedEvaluationResultBean
import com.jz.common.contact.bean.SubmitEvaluationParamsBean
import com.jz.common.databinding.CommonToastViewContactedEvalutionBinding
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.scaffold.popup.toast.JgjCommonToast
import kotlin.jvm.JvmStatic

/**
 * 联系用户后 评价的帮助类 提供状态缓存的方法和一些方法拓展
 */
object ContactedEvaluationUtil {
    /**
     * 记录当天提交评价 的缓存 KEY
     */
    private const val KEY_CACHE_EVALUATION_TIME = "EvaluationRecordWorkKey"

    /**
     * 刷新工作列表Tag
     */
    private const val KEY_BUS_EVALUATED_REFRESH_JOB = "evaluated_refresh_job"

    /**
     * 评价后给投诉补偿的Tag
     */
    private const val KEY_BUS_EVALUATED_COMPLAINT_COMPENSATION = "evaluated_complaint_compensation"

    /**
     * 存缓存记录提交评价的日期
     */
    @JvmStatic
    fun updateEvaluationTimeCache() {
        // The key includes the phone number, so each phone has its own entry. Each call overwrites
        // it with today's yyyyMMdd date, so only the latest date is kept.
        DataStoreProxy.instance()
            .putValue(KEY_CACHE_EVALUATION_TIME + UserManager.getUserPhone(), DateUtils.getTodayDate("yyyyMMdd"))
    }

    /**
     * 获取当天提交的评价缓存
     */
    @JvmStatic
    fun getEvaluationTimeCache(): String {
        // Returns the stored yyyyMMdd date, or the empty string when this phone has no entry.
        return DataStoreProxy.instance().getValue(KEY_CACHE_EVALUATION_TIME + UserManager.getUserPhone(), "")
    }

    /**
     * 发送刷新工作列表消息
     */
    @JvmStatic
    fun postRefreshJobDataBus() {
        // The payload is a new empty object; observers react only to the fact that a message
        // arrived.
        JgjDataBus.instance().with<Any>(KEY_BUS_EVALUATED_REFRESH_JOB).postData(Any())
    }

    /**
     * 处理刷新工作面列表的消息
     */
    @JvmStatic
    fun observeRefreshJobDataBus(callBack: () -> Unit) {
        JgjDataBus.instance().with<Any>(KEY_BUS_EVALUATED_REFRESH_JOB)
            .observeForeverIn {
                // The payload is ignored, and the callback takes no arguments.
                callBack.invoke()
            }
    }

    /**
     * 评价后给投诉补偿的Pid
     */
    @JvmStatic
    fun postCompensationDataBus(pid: Long) {
        JgjDataBus.instance().with<Long>(KEY_BUS_EVALUATED_COMPLAINT_COMPENSATION).postData(pid)
    }

    /**
     * 处理投诉补偿的弹窗
     */
    @JvmStatic
    fun observeCompensationDataBus(callBack: ((Long) -> Unit)) {
        JgjDataBus.instance().with<Long>(KEY_BUS_EVALUATED_COMPLAINT_COMPENSATION).observeForeverIn {
            // The cast matches the pid posted by postCompensationDataBus on the same key.
            callBack.invoke(it as Long)
        }
    }

    /**
     * 获取评价的配置参数Bean
     * @param pid 岗位Pid
     * @param requireShowDialog 是否必须弹窗 刷新列表前/后
     */
    @JvmStatic
    fun getEvaluationConfigParamsBean(
        pid: Long,
        requireShowDialog: Boolean
    ): ContactConfigParamsBean {
        // Only the evaluation params and the interceptor id are set; every other field keeps the
        // bean's default.
        val evaluationParams = ContactConfigParamsBean.EvaluationParams()
        evaluationParams.pid = pid
        evaluationParams.requireShowDialog = requireShowDialog
        return ContactConfigParamsBean().apply {
            this.evaluationParams = evaluationParams
            currentInterceptorId = 20
        }
    }

    /**
     * 获取评价的配置参数Bean
     * @param page 埋点位置 招工|招聘
     * @param pid 工作ID
     * @param cityCodes 城市Code
     * @param workTypes 工种Code
     */
    @JvmStatic
    fun getEvaluationConfigParamsBean(
        page: String,
        pid: Long,
        cityCodes: String,
        workTypes: String
    ): ContactConfigParamsBean {
        val evaluationParams = ContactConfigParamsBean.EvaluationParams()
        evaluationParams.pid = pid
        // The H5 variant always requires the dialog.
        evaluationParams.requireShowDialog = true
        evaluationParams.cityCodes = cityCodes
        evaluationParams.workTypes = workTypes
        // With isFromH5 set, performEvaluateSucceedAction takes the page from markParams, set just
        // below, instead of from MarkCompatUtil.
        evaluationParams.isFromH5 = true
        return ContactConfigParamsBean().apply {
            markParams = ContactConfigParamsBean.MarkParams(page)
            this.evaluationParams = evaluationParams
            currentInterceptorId = 20
        }
    }

    /**
     * 处理评价成功的动作 拦截弹补偿弹窗 | Toast 刷新列表
     * @param context 当前界面 用于显示Toast
     */
    fun performEvaluateSucceedAction(
        context: Context,
        contactInterceptorChainBean: ContactInterceptorChainBean?,
        evaluationParamsBean: SubmitEvaluationParamsBean,
        evaluationResultBean: ContactedEvaluationResultBean?,
    ) {
        val evaluationParams = contactInterceptorChainBean?.contactConfigParamsBean?.evaluationParams
        val pid = evaluationParamsBean.pid
        val recommendRate = evaluationParamsBean.intentionStatus
        // An intentionStatus of -1 skips analytics. Any other value is sent both as the positional
        // rate argument and as typeRate.
        if (recommendRate != -1) {
            AppMarKEventUtil.initialize()
                .evaluateRecruitmentInfo(
                    pageNo = if (evaluationParams?.isFromH5 == true) {
                        contactInterceptorChainBean?.contactConfigParamsBean?.markParams?.page
                    } else {
                        MarkCompatUtil.getForwardPage()
                    },
                    pid = pid.toInt(),
                    recommendRate,
                    evaluationWordIdList = arrayListOf(evaluationParamsBean.evaluationWordId),
                    typeRate = recommendRate
                )
        }
        // A missing result bean gives 0 for both counts, which leads to the thank-you toast.
        val complaintFreeNum = evaluationResultBean?.compensation?.freeContactNum ?: 0
        val integralNum = evaluationResultBean?.sendIntegral ?: 0
        // Compensation takes priority over points. For example, freeContactNum=2 with
        // sendIntegral=5 posts only the pid and shows no toast.
        if (complaintFreeNum > 0) { // 给投诉的补偿 发送获取补偿的工作Pid
            postCompensationDataBus(pid)
        } else if (integralNum > 0) {
            CommonToastViewContactedEvalutionBinding.inflate(LayoutInflater.from(context), null, false)
                .apply {
                    // For example, sendIntegral=5 shows "积分+5" in a custom toast view.
                    tvIntegralNum.text = "积分+$integralNum"
                }.root.run {
                    JgjCommonToast.instance().showViewToast(context, Toast.LENGTH_SHORT, this)
                }
        } else {
            JgjCommonToast.instance().showShortToast(context, "感谢您的评价\n真实评价有助于我们为您提供更优质的服务", Toast.LENGTH_SHORT)
        }
        // Reached on every branch, so the job list refresh is posted after each successful
        // evaluation.
        postRefreshJobDataBus()
    }
}
