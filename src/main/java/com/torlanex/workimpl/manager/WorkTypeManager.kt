package com.torlanex.workimpl.manager

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Tells the pages showing work types that the work type tables changed (a followed type added or
 * removed, the tree synced): [workTypeDatabaseUpdateLive] gets a new value each time.
 */
class WorkTypeManager private constructor() {

    private val _workTypeDatabaseUpdateLive = MutableLiveData<Long>()
    val workTypeDatabaseUpdateLive: LiveData<Long> get() = _workTypeDatabaseUpdateLive

    /** Called after a write to the work type tables, from any thread. */
    fun onWorkTypeDatabaseUpdated() {
        _workTypeDatabaseUpdateLive.postValue(System.currentTimeMillis())
    }

    companion object {
        private val INSTANCE by lazy { WorkTypeManager() }

        @JvmStatic
        fun getInstance(): WorkTypeManager = INSTANCE
    }
}
