package com.jz.scaffold.keel.processor

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jz.basic.keel.processor.LoadingCountProcessor
import com.jz.scaffold.popup.dialog.LoadingDialog

/**
 * A loading counter for work started outside a view model (a util, a dialog): it shows a
 * [LoadingDialog] over [context] while the count is above zero, and when [owner] is destroyed it
 * drops the dialog. Starts and finishes may come from any thread; the dialog is handled on the
 * main thread.
 */
class ActivityLoadingCountProcessor(
    private val context: Context?,
    owner: LifecycleOwner?
) : LoadingCountProcessor {

    private val mainHandler = Handler(Looper.getMainLooper())
    private var count = 0
    private var destroyed = false
    private var dialog: LoadingDialog? = null

    init {
        owner?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                destroyed = true
                dialog?.dismiss()
                dialog = null
            }
        })
    }

    override fun onSomethingStart() {
        runOnMain {
            count++
            update()
        }
    }

    override fun onSomethingFinish() {
        runOnMain {
            if (count > 0) count--
            update()
        }
    }

    private fun update() {
        if (destroyed || context == null) return
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        if (count > 0) {
            val d = dialog ?: LoadingDialog(context).also { dialog = it }
            d.show()
        } else {
            dialog?.dismiss()
        }
    }

    private fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }
}
