/*
 * Discards any error from the message status update and returns Unit.
 */
package com.torlanex.messageimpl.viewmodel

internal object UpdateMessageStatusErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) = Unit
}
