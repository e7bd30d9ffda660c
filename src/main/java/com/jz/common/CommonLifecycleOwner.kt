package com.jz.common

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * A lifecycle for what is not a page (a dialog): created at once, started and stopped by its
 * holder, so LiveData observed with it delivers only while it is started.
 */
class CommonLifecycleOwner : LifecycleOwner {
    private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.CREATED }

    override fun getLifecycle(): Lifecycle = registry

    fun start() = registry.handleLifecycleEvent(Lifecycle.Event.ON_START)

    fun stop() = registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
}
