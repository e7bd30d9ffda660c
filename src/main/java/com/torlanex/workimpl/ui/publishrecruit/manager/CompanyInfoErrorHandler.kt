/*
 * Error consumer that ignores the throwable and only runs the optional callback, if one was given.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

internal class CompanyInfoErrorHandler(
    private val callBack: (() -> Unit)?
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) = callBack?.invoke() ?: Unit
}
