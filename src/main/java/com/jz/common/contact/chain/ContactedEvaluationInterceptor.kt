/*
 * Shows a rating dialog after a contact when the chain bean reaches id 20, and submits the rating
 * through the listener. Nothing shows when the contact was already rated or has no evaluation
 * config, and in neither case does the chain continue from here.
 */
package com.jz.common.contact.chain

import android.app.Activity
import android.view.View
import com.jz.basic.popup.TaggedPopup
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.bean.SubmitEvaluationParamsBean
import com.jz.common.contact.dialog.ContactedEvaluationDialog

/**
 * 沟通评价拦截器
 */
class ContactedEvaluationInterceptor(private val activity: Activity) : AbstractContactInterceptorChain() {
    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        if (data.currentInterceptorId == interceptorId()) {
            showDialog(data)
            return true
        }
        return super.intercept(data)
    }

    private fun showDialog(chainData: ContactInterceptorChainBean) {
        // With no pid, -1 is used and is still passed to the dialog and to any submission.
        val pid = chainData.contactConfigParamsBean?.evaluationParams?.pid ?: -1L
        val isEvaluated = chainData.contactConfigParamsBean?.evaluationParams?.evaluated
        // Only an explicit true skips the dialog; a null evaluated flag still shows it if a config
        // exists.
        if (isEvaluated == true) {
            //已评价，不再弹窗评价
            return
        }
        val evaluationConfig =
            chainData.contactConfigParamsBean?.evaluationParams?.evaluationConfigBean ?: return

        // The dialog comes from the factory lambda given to the builder, created with the activity
        // and the pid.
        ContactedEvaluationDialog.Builder({
            ContactedEvaluationDialog(activity, pid)
        })
            //设置奖励积分
            .setPointsCount(evaluationConfig.realCommentsIntegral)
            //设置评价标签
            .setConfigList(evaluationConfig.wordsWithStars)
            .setMarkPage(chainData.contactConfigParamsBean?.markParams?.page)
            //点击事件，提交按钮提交评价
            .setOnDialogViewClickListener { popup: TaggedPopup, v: View ->
                val viewId = v.id
                // Any reported click dismisses the popup; only the commit button of a
                // ContactedEvaluationDialog also submits, sending the selected tag id, intention
                // status, text and false.
                if (popup is ContactedEvaluationDialog) {
                    val evaluationDialog = popup
                    when (viewId) {
                        evaluationDialog.viewBinding.tvCommit.id -> {

                            val bean = SubmitEvaluationParamsBean(
                                pid,
                                evaluationDialog.evaluateSelectId,
                                evaluationDialog.intentionStatus,
                                evaluationDialog.contentStr,
                                false,
                            )
                            mIContactOperationListener?.submitContactedEvaluate(bean)
                        }
                    }
                }
                popup.dismissPopup()
            }.build().show()
    }

    override fun interceptorId(): Int {
        return 20
    }
}
