/*
 * Installs a click hook on an Activity's view tree only when FastClickConfig enables it for that
 * Activity's simple class name. The hook is re-run from the decor view on every global layout
 * pass, so views laid out later are also processed. onDestroy releases the hook and unregisters
 * the listener.
 */
package com.jz.basic.tools.fastclick

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import com.jz.basic.log.LogProxy

/**
 * 快速点击帮助类
 */
class FastClickHelper {
    private var mViewHook: ViewHook? = null
    private var mOnGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var mDecorView: View? = null


    fun initViewHook(activity: Activity?) {
        if (!FastClickConfig.checkSwitchStatus(activity?.javaClass?.simpleName)) {
            return
        }
        try {
            // The listener reads mViewHook and mDecorView when it fires, which is why both are
            // assigned before it is registered below.
            mOnGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                mViewHook?.hookViews(mDecorView, 0)
            }

            mDecorView = activity?.window?.decorView
            mViewHook = ViewHook().apply {
                initHookClick()
            }

            mDecorView?.viewTreeObserver?.addOnGlobalLayoutListener(mOnGlobalLayoutListener)
        } catch (e: Exception) {
            LogProxy.instance().i("FastClickHelper", "error: $e")
        }
    }

    fun onDestroy() {
        mViewHook?.onDestroy()
        mViewHook = null

        // Removal needs the same listener instance and the decor view it was added to in
        // initViewHook.
        mOnGlobalLayoutListener?.let {
            mDecorView?.apply {
                viewTreeObserver?.removeOnGlobalLayoutListener(it)
            }
        }
        mOnGlobalLayoutListener = null
    }
}
