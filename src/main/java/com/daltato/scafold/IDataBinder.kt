/*
 * Abstract base for binders that take LiveData resources and observe a lifecycle;
 * setLifecycleOwner registers this object so onDestroy runs on the owner's ON_DESTROY.
 */
package com.daltato.scafold

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.OnLifecycleEvent

abstract class IDataBinder : LifecycleObserver {


    abstract fun <S> addResource(resource : LiveData<S>, isOneTime : Boolean? = true)

    open fun setLifecycleOwner(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    open fun onDestroy() {}

}
