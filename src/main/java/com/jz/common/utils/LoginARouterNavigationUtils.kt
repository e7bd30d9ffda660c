/*
 * Gates actions that need a signed-in user: each accessLogin overload asks UserManager whether the
 * user is logged in and returns that answer. The Fragment, FragmentActivity and Activity overloads
 * also ask the LoginNavigationService provider to show a login dialog when the user is not logged
 * in, while the Context overload only checks.
 */
package com.jz.common.utils

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.service.ServiceHelper

class LoginARouterNavigationUtils {
    companion object {

        fun accessLogin(fragment: Fragment, type: Int, resultCallBack: ActivityResultCallback<ActivityResult>? = null):Boolean {
            // requireContext throws IllegalStateException if the fragment is not attached to a
            // context.
            val canAccess = UserManager.isLogin(fragment.requireContext())
            if(!canAccess){
                // If ServiceHelper finds no LoginNavigationService provider, the ?. call skips the
                // dialog and the method still returns false.
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
            }

            return canAccess
        }

        fun accessLogin(activity: FragmentActivity, type: Int, resultCallBack: ActivityResultCallback<ActivityResult>? = null):Boolean {
            val canAccess = UserManager.isLogin(activity)
            if(!canAccess){
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
            }

            return canAccess
        }
        fun accessLogin(activity: Activity, type: Int):Boolean {
            val canAccess = UserManager.isLogin(activity)
            if(!canAccess){
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
            }

            return canAccess
        }

        /**
         * Only reports the login state and never shows a dialog.
         */
        fun accessLogin(context: Context):Boolean {
            return UserManager.isLogin(context)
        }
        // 拨打电话
        const val GUEST_LOGIN_CALL_PHONE_TYPE = 1
        // 查看聊天记录
        const val GUEST_LOGIN_RECORD_ACCOUNT_TYPE = 2
        // 其他所有情况
        const val GUEST_LOGIN_OTHER_TYPE = 3

        const val GUEST_LOGIN_LOST_EFFICACY = 4

        const val GUEST_LOGIN_LOST_MAIN = 5


        private const val KEY_LOGIN_TYPE = "int_parameter"
    }
}
