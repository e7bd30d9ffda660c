/*
 * Discards any error from the uninterest request and returns Unit.
 */
package com.torlanex.messageimpl.viewmodel

/**
 * 异常
 */
internal object UninterestOfMessageErrorHandler : Function1<Throwable, Unit> {
    override fun invoke(e: Throwable) = Unit
}
