/*
 * Decides whether the app counts as visitor mode and gates features on login. Visitor mode holds
 * only when the user is logged out and no agreement flag is stored; the flag is a boolean in
 * private SharedPreferences and reads false when absent. The no-argument overloads go through the
 * application context from AppGlobal.
 */
package com.jz.common.mamanger

import android.content.Context
import com.jz.common.AppGlobal
import com.jz.common.compat.service.LoginNavigationService
import com.jz.scaffold.keel.service.ServiceHelper

/**
 * 访问模式管理器
 * 负责管理用户在不同模式下的权限控制
 */
object VisitorModeManager {
    
    private const val SP_NAME = "jlongg"
    private const val KEY_AGREE_AGREEMENT = "is_agree_agreement"
    
    @JvmStatic
    fun isVisitorMode(): Boolean {
        // Example: when logged out and the flag was never written, this gives true && true, which
        // is true; a stored agreement alone makes it false.
        return !UserManager.isLogin() && !isAgreementAgreed()
    }
    
    @JvmStatic
    fun isVisitorMode(context: Context): Boolean {
        return !UserManager.isLogin(context) && !isAgreementAgreed(context)
    }
    
    @JvmStatic
    fun isAgreementAgreed(): Boolean {
        return isAgreementAgreed(AppGlobal.instance.getApplication())
    }
    
    @JvmStatic
    fun isAgreementAgreed(context: Context): Boolean {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_AGREE_AGREEMENT, false)
    }
    
    /**
     * 检查是否需要登录才能使用受限制功能
     * @param context 上下文
     * @return true表示已登录，false表示需要登录
     */
    @JvmStatic
    fun checkLoginForRestrictedFeature(context: Context): Boolean {
        // Returns false whether or not a dialog appears; if no LoginNavigationService is found, ?.
        // skips the dialog.
        if (UserManager.isLogin(context)) {
            return true
        }
        
        // 未登录时弹出登录提示
        ServiceHelper.getServiceProvider(LoginNavigationService::class.java)
            ?.showLoginDialog(null)
        
        return false
    }
}
