package com.jz.scaffold.keel.processor

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.processor.TipsProcessor
import com.jz.scaffold.extension.processingTipsPack
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast

/**
 * A tips processor with no view model behind it: shows each tip itself, at once, on the main
 * thread (toasts by level; over an activity, level 3 as a dialog).
 */
class UnaidedTipsProcessor(private val context: Context?) : TipsProcessor {

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun showTips(tipsPacked: TipsPacked) {
        if (Looper.myLooper() == Looper.getMainLooper()) show(tipsPacked) else mainHandler.post { show(tipsPacked) }
    }

    private fun show(pack: TipsPacked) {
        val c = context ?: return
        if (c is Activity) {
            if (!c.isFinishing && !c.isDestroyed) c.processingTipsPack(pack)
            return
        }
        if (pack.msg.isNullOrBlank()) return
        if (pack.tipLevel == 2) {
            JgjCommonToast.instance().showShortToast(c, pack.msg, pack.tipMood)
        } else {
            JgjWeakToast.instance().showShortToast(c, pack.msg, pack.tipMood)
        }
    }
}
