/*
 * Stops the contact chain when a real-name check applies: this node is the current one, or the
 * previous response carried code 8000. For role 1 it shows the verification dialog at once if the
 * user is unverified. For other roles it asks the forced-auth service and shows the dialog only
 * when that service reports a forced check and the user is still unverified. Any other data goes
 * to the parent's intercept.
 */
package com.jz.common.contact.chain

import android.app.Activity
import com.jz.common.compat.service.IWorkerForceAuthCheckService
import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.chooserole.ChooseRoleUtils
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWithCloseableDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor

class RealNameAuthInterceptor(private val activity: Activity) : AbstractContactInterceptorChain() {
    override fun intercept(data: ContactInterceptorChainBean): Boolean {
        val exception = data.exceptionResp
        //当前执行的是实名认证校验，或者返回码为8000
        if (data.currentInterceptorId == interceptorId() || (exception != null && exception.code == 8000)) {
            //判断当前选择的角色
            if (ChooseRoleUtils.getChooseRole(1) == 1) {
                //没有实名认证
                if (!UserManager.isVerified()) {
                    showDialog(data)
                }
            } else {
                // The answer arrives in a callback, so intercept has already returned true by
                // then. If no provider is found, nothing is shown and the chain still stops.
                ServiceHelper.getServiceProvider(IWorkerForceAuthCheckService::class.java)
                    ?.checkForceAuthCanDoNext() { //检查是否有强制认证拦截
                        //有强制认证，但是没有实名认证
                        if (it && !UserManager.isVerified()) showDialog(data)
                    }
            }
            //直接拦截
            return true
        } else return super.intercept(data)
    }

    /**
     * 显示弹框
     */
    private fun showDialog(data: ContactInterceptorChainBean) {
        TextContentDoubleUnfilledBtWithCloseableDialog.Builder(
            { TextContentDoubleUnfilledBtWithCloseableDialog(activity) }
        ).setContentText("尊敬的用户，为保障求职者和招聘者双方利益，请您在拨打电话/发布岗位前完成实名认证")
            .setBottomStartBtText("取消".tintWeakColor(activity, com.jz.scaffold.R.attr.scaffold_theme_dark_2_color))
            .setBottomEndBtText("确定".tintPrimaryColor(activity))
            .setOnDialogViewClickListener { popup, view ->
                if (popup is TextContentDoubleUnfilledBtWithCloseableDialog) {
                    when (view.id) {
                        // Only the end button opens the real-name page, and every other view just
                        // dismisses.
                        popup.doubleUnfilledBtBinding.btBottomEnd.id -> {
                            CommonH5NavigationUtil.jumpToRealNameAuthPage()
                        }
                    }
                }
                popup.dismissPopup()
            }.build().show()
    }

    /**
     * 14 is the value compared with data.currentInterceptorId in intercept.
     */
    override fun interceptorId(): Int {
        return 14
    }
}
