/*
 * Stateless error consumer that prints the stack trace of each throwable it receives.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

internal object DealDataErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = throwable.printStackTrace()
}
