/*
 * Reports whether more than one window shares an Activity's window token. It reads
 * WindowManagerGlobal's private mViews and mParams lists through reflection, finds the decor
 * view's own layout params and counts matching entries. Any reflection or lookup failure yields
 * false.
 */
package com.jz.basic.tools.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.WindowManager
import java.lang.reflect.Field

/**
 * 判断Activity是否已经存在对话框（比如自定义了view使用windowManager添加到activity）
 */
object DialogJudgeUtils {
    fun hasDialogInActivity(activity: Activity?): Boolean {
        if (activity == null) {
            return false
        }

        try {
            val decorView = activity.window.decorView
            val windowToken = decorView.windowToken


            val mViews = getWindowViews<View>("mViews")

            // mViews and mParams are parallel lists, so the decor view's position here selects its
            // own LayoutParams below.
            val mViewRootIndex = mViews?.toList()?.indexOf(decorView) ?: 0


            val mParams = getWindowViews<WindowManager.LayoutParams>("mParams")

            val mViewTokenParam =
                mViewRootIndex.let { mParams?.get(it) }?.token


            // An entry is kept when its token equals the decor view's window token or the decor
            // view's own param token, or is null. So two kept entries, such as the Activity plus a
            // dialog or a view added through WindowManager, give true.
            val mParamsWindowsToken = mParams?.map { it.token }?.filter {
                it == windowToken || it == null || it == mViewTokenParam
            }

            val hasOtherWindows = if (mParamsWindowsToken != null) {
                mParamsWindowsToken.size > 1
            } else {
                false
            }

            return hasOtherWindows
        } catch (e: Exception) {

        }

        return false
    }

    /**
     * 利用反射获取里面的信息
     */
    @SuppressLint("PrivateApi")
    private fun <T> getWindowViews(params: String): ArrayList<T>? {
        try {
            val wmgClass = Class.forName("android.view.WindowManagerGlobal")

            val methodGetInstance = wmgClass.getMethod("getInstance")
            val wmgObject = methodGetInstance.invoke(null)

            val fieldParams: Field = wmgClass.getDeclaredField(params)
            fieldParams.isAccessible = true

            return fieldParams.get(wmgObject) as ArrayList<T>
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
