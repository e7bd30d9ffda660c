/*
 * Error callback for the worker resume info request, and it drops the throwable.
 */
package com.torlanex.messageimpl.viewmodel

internal object GetWorkerResumeInfoErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {

    }
}
