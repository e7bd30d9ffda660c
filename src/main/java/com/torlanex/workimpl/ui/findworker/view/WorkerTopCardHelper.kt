package com.torlanex.workimpl.ui.findworker.view

import android.app.Activity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.torlanex.workimpl.ui.findworker.FindWorkerViewModel

/** The top cards of the find-worker page share the hosting activity's [FindWorkerViewModel]. */
class WorkerTopCardHelper(activity: Activity?) {
    val viewModel: FindWorkerViewModel? =
        (activity as? ViewModelStoreOwner)?.let { ViewModelProvider(it)[FindWorkerViewModel::class.java] }
}
