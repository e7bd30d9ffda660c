/*
 * Shows a bean-consumption notice before the chat starts, then calls contactWorker for resume
 * contacts or contactBoss for job contacts. A notice appears only when payType and payTypeKind are
 * both 2. Resumes get a dialog, then a toast and a delayed chat; job contacts get a dialog whose
 * positive button starts the chat. Two persisted flags in the "interceptor_fatigue_value" store
 * let each dialog show only once: after that, resumes go straight to the toast and job contacts
 * skip every check. The interceptors that match on currentInterceptorId pass other data on, but
 * intercept here returns true for all data.
 */
package com.jz.common.contact.chain

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.contact.bean.ContactCategoryEnum
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjCommonToast

/**
 * 沟通消耗开工豆拦截器
 */
class ContactConsumeBeansInterceptor(private val activity: Activity) : AbstractContactInterceptorChain() {
    /**
     * A main-looper handler, so the delayed chat runs on the UI thread after the toast; it is
     * created on first use.
     */
    private val mHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        // Once the job dialog has been shown, job contacts skip the pay checks and chat at once;
        // resume contacts still go through them.
        if (getFatigueValue() && data.contactCategory == ContactCategoryEnum.RECRUITMENT) {
            performChat(data)
            return true
        }
        val boolean = data.contactPreparationDataBean?.payType == 2

        if (boolean) {
            if (data.contactPreparationDataBean?.payType != 2) {
                showDialog(data)
                return true
            }

            // payTypeKind为2时提示消耗开工豆
            if (data.contactPreparationDataBean?.payTypeKind == 2) {
                showDialog(data)
                return true
            }
        }
        performChat(data)
        // Every path returns true, so intercept never hands the data to the base class.
        return true
    }

    private fun showDialog(chainData: ContactInterceptorChainBean) {
        //牛人简历沟通消耗开工豆弹窗
        if (chainData.contactCategory == ContactCategoryEnum.RESUME) {
            showResumeConsumeBeansDialog(chainData)
            return
        }
        // 岗位沟通
        showRecruitmentConsumeBeansDialog(chainData)
    }

    private fun showResumeConsumeBeansDialog(chainData: ContactInterceptorChainBean) {
        val currentExpendBeans = chainData.contactPreparationDataBean?.currentExpendBeans
        // After the first dialog, later resume contacts only see the toast before the chat.
        val fatigueValue = getResumeFatigueValue()
        if (fatigueValue) {
            showResumeConsumeBeansToast(chainData, currentExpendBeans)
            return
        }
        val msg = "平台赠送的沟通牛人权益已消耗完，继续沟通会消耗您的开工豆。是否继续？"
        SimpleActionDialog.Builder(activity)
            .setContent(msg)
            .setNegativeButtonText("暂不沟通")
            .setPositiveButtonText("继续沟通")
            .setNegativeWidthFixed(true)
            .setOnCloseClickListener { env: SimpleActionDialog, _: View ->
                onResumeConsumeBeansDialogBtnClickMark("关闭", 3)
                env.dismiss()
            }
            .setOnNegativeClickListener { env: SimpleActionDialog, _: View ->
                onResumeConsumeBeansDialogBtnClickMark("暂不沟通", 1)
                env.dismiss()
            }
            .setOnPositiveClickListener { env: SimpleActionDialog, _: View ->
                onResumeConsumeBeansDialogBtnClickMark("继续沟通", 2)
                env.dismiss()
                showResumeConsumeBeansToast(chainData, currentExpendBeans)
            }.build().show()

        // The flag is written and the exposure is logged right after show, whichever button the
        // user later picks.
        putResumeFatigueValue()
        //曝光
        AppMarKEventUtil.initialize().showModal(
            MarkCompatUtil.getMarKatPage(),
            "消耗开工豆提示弹窗",
            "popup"
        )
    }

    /**
     * 沟通该岗位牛人将消耗X个开工豆toast提示
     */
    private fun showResumeConsumeBeansToast(
        chainData: ContactInterceptorChainBean,
        currentExpendBeans: Int?
    ) {
        // A null cost is rendered by the string template as "null".
        val msg = "沟通该岗位牛人消耗${currentExpendBeans}个开工豆"
        JgjCommonToast.instance()
            .showShortToast(activity, msg, 0)
        //toast显示后再发起沟通
        mHandler.postDelayed({
            performChat(chainData)
        }, 1500)
    }

    private fun showRecruitmentConsumeBeansDialog(chainData: ContactInterceptorChainBean) {
        val currentExpendBeans = chainData.contactPreparationDataBean?.currentExpendBeans
        val msg =
            "点击一键沟通需要消耗${currentExpendBeans}个开工豆，与老板直接聊工作，也可以向老板打电话"
        SimpleActionDialog.Builder(activity).setContent(msg)
            .setNegativeButtonText("暂不沟通")
            .setPositiveButtonText("一键沟通")
            .setNegativeWidthFixed(true)
            .setOnNegativeClickListener { env: SimpleActionDialog, _: View -> env.dismiss() }
            .setOnPositiveClickListener { env: SimpleActionDialog, _: View ->
                env.dismiss()
                performChat(chainData)
            }.build().show()

        // This is written right after show whatever the choice, so the next job contact takes the
        // shortcut in intercept even if this dialog was declined.
        putFatigueValue()
    }

    /**
     * The category picks the listener call; if no listener is set, nothing happens.
     */
    private fun performChat(chainData: ContactInterceptorChainBean) {
        if (chainData.contactCategory == ContactCategoryEnum.RESUME) {
            // 牛人简历沟通
            mIContactOperationListener?.contactWorker(chainData)
            return
        }
        // 岗位沟通
        mIContactOperationListener?.contactBoss(chainData)
    }

    /**
     * Resume contacts return false without chatting; job contacts chat first, then take the base
     * class's return value.
     */
    override fun onDirectInterceptionResult(data: ContactInterceptorChainBean): Boolean {
        if (data.contactCategory == ContactCategoryEnum.RESUME) {
            //牛人简历沟通当前拦截器不处理
            return false
        }
        performChat(data)
        return super.onDirectInterceptionResult(data)
    }

    private fun onResumeConsumeBeansDialogBtnClickMark(btnName: String, clickOrder: Int) {
        AppMarKEventUtil.initialize().clickButton(
            MarkCompatUtil.getMarKatPage(),
            btnName,
            clickOrder,
            "main"
        )
    }

    /**
     * 牛人简历沟通消耗开工豆提示框疲劳度
     */
    private fun putResumeFatigueValue() {
        DataStoreProxy.instance().putValue(
            "contact_resume_consume_beans",
            true,
            "interceptor_fatigue_value",
        )
    }

    private fun getResumeFatigueValue(): Boolean {
        return DataStoreProxy.instance().getValue(
            "contact_resume_consume_beans",
            false,
            "interceptor_fatigue_value",
        ) as Boolean
    }

    private fun putFatigueValue() {
        DataStoreProxy.instance().putValue(
            "contact_consume_beans",
            true,
            "interceptor_fatigue_value",
        )
    }

    private fun getFatigueValue(): Boolean {
        return DataStoreProxy.instance().getValue(
            "contact_consume_beans",
            false,
            "interceptor_fatigue_value",
        ) as Boolean
    }

    override fun interceptorId(): Int {
        return 18
    }
}
