/*
 * Error callback for the group-info request, and it discards the throwable.
 */
package com.torlanex.messageimpl.viewmodel

internal object GetGroupInfoErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
    }
}
