/*
 * A plain Dialog that drives its own CommonLifecycleOwner from onStart and onStop, so LiveData
 * observers attached in onCreate are active only while the dialog is started. The view model is
 * available only when the context is a ViewModelStoreOwner; otherwise it is null and nothing is
 * observed.
 */
package com.jz.common.dialog.lifecycle

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.jz.common.CommonLifecycleOwner

class LifeCycleDialog(context: Context) : Dialog(context) {
    private val viewModel: LifeCycleViewModel? by lazy(LazyThreadSafetyMode.NONE) {
        (context as? ViewModelStoreOwner)?.run {
            ViewModelProvider(this)[LifeCycleViewModel::class.java]
        }
    }

    private val lifeCycleOwner by lazy(LazyThreadSafetyMode.NONE) { CommonLifecycleOwner() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel?.testLiveData?.observe(lifeCycleOwner) {

        }
    }

    override fun onStart() {
        super.onStart()
        lifeCycleOwner.start()
    }

    override fun onStop() {
        super.onStop()
        lifeCycleOwner.stop()
    }
}
