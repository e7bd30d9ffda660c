/*
 * Error callback that prints the stack trace of any Throwable it receives.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

internal object IniDefaultDataError : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
