package com.jz.common.dialog.lifecycle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** The page's data a [LifeCycleDialog] follows while it shows. */
class LifeCycleViewModel : ViewModel() {
    val testLiveData = MutableLiveData<Any?>()
}
